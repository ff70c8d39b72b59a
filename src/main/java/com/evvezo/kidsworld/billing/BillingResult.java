/*
 * Billing result codes indexed by ordinal. fromIndex maps any index outside 0–6, for example -1 or
 * 7, to RESULT_ERROR.
 */
package com.evvezo.kidsworld.billing;

public enum BillingResult {
  RESULT_OK,
  RESULT_USER_CANCELED,
  RESULT_SERVICE_UNAVAILABLE,
  RESULT_BILLING_UNAVAILABLE,
  RESULT_ITEM_UNAVAILABLE,
  RESULT_DEVELOPER_ERROR,
  RESULT_ERROR;

  public static BillingResult fromIndex(int index) {

    BillingResult[] allValues = BillingResult.values();
    if ((index < 0) || (index >= allValues.length)) {
      return RESULT_ERROR;
    }
    return allValues[index];
  }

}
