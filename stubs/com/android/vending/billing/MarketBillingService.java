// Stand-in for the retired Market billing service (in-app billing v2, not served here): answers unpaid.
package com.android.vending.billing;

public final class MarketBillingService {
    private static boolean paid;

    /** For tests only: makes the store answer that the subscription is paid. */
    public static void setPaidForTests(boolean value) {
        paid = value;
    }

    /** REQUEST_PURCHASE: response code 0 (RESULT_OK) once paid, else 2 (RESULT_SERVICE_UNAVAILABLE): there is no buy page. */
    public static int requestPurchase(String productId, String itemType) {
        return paid ? 0 : 2;
    }

    /** RESTORE_TRANSACTIONS: purchase state 0 (PURCHASED) once paid, else 1 (CANCELED). */
    public static int getPurchaseState(String productId) {
        return paid ? 0 : 1;
    }
}
