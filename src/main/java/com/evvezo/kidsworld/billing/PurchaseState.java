/*
 * Purchase outcomes by index; fromIndex maps any index outside 0–2 to CANCELED.
 */
package com.evvezo.kidsworld.billing;

public enum PurchaseState {
  PURCHASED,
  CANCELED,
  REFUNDED;

  public static PurchaseState fromIndex(int index) {
    PurchaseState[] allValues = PurchaseState.values();
    if ((index < 0) || (index >= allValues.length)) {
      return CANCELED;
    }
    return allValues[index];
  }
}
