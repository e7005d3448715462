/*
 * Maps each app store name to the class name of its payment provider, with lookups by
 * case-insensitive name or by one-based position.
 */
package com.bellefen.fcsdk.sdk.internal;

public enum StoreTypeChecker {
  
  /**
   * 谷歌支付
   */
  GOOGLE("GOOGLE", "com.bellefen.fcsdk.payment.google.GooglePaymentProvider"),
  
  /**
   * ONE store 支付
   */
  ONESTORE("ONESTORE", "com.bellefen.fcsdk.payment.onestore.OneStorePaymentProvider"),
  
  /**
   * 三星应用商店支付
   */
  SAMSUNG("SAMSUNG", "com.bellefen.fcsdk.payment.samsung.SamsungPaymentProvider"),

  HUAWEI("HUAWEI", "com.bellefen.fcsdk.payment.huawei.HuaweiPaymentProvider");
  
  private final String typeName;
  private final String className;
  
  StoreTypeChecker(final String typeName, final String className) {
    this.typeName = typeName;
    this.className = className;
  }
  
  public String getTypeName() {
    return typeName;
  }
  
  public String getClassName() {
    return className;
  }
  
  /**
   * Compares case-insensitively, so "huawei" returns HUAWEI; null or an unknown name matches no
   * constant and returns null.
   */
  public static StoreTypeChecker find(final String typeString) {
    StoreTypeChecker[] authTypes = values();
    for (StoreTypeChecker authType : authTypes) {
      if (authType.typeName.equalsIgnoreCase(typeString)) {
        return authType;
      }
    }
    return null;
  }
  
  public static boolean isPaymentStore(final String paymentTypeString) {
    return find(paymentTypeString) != null;
  }
  
  /**
   * Name of the payment type with code 1..4, the order above.
   */
  public static String getName(int code) {
    // The code is shifted to a zero-based index, so code 2 reads index 1, ONESTORE. An input of 0,
    // a negative number or anything above 4 throws ArrayIndexOutOfBoundsException, and reordering
    // the constants changes which code maps to which name.
    return values()[code - 1].typeName;
  }
}
