package com.obtarel.lcx.sdk.internal.repository.plugin.payment;

/**
 * Each constant pairs the name accepted by find with the provider class that PaymentManager loads
 * by reflection. A wrong class string fails only at runtime, when PaymentManager clears its
 * provider.
 */
public enum PaymentType {
  
  /**
   * 谷歌支付
   */
  GOOGLE("GOOGLE", "com.obtarel.lcx.payment.google.GooglePaymentProvider"),
  
  /**
   * ONE store 支付
   */
  ONESTORE("ONESTORE", "com.obtarel.lcx.payment.onestore.OneStorePaymentProvider"),
  
  /**
   * 三星应用商店支付
   */
  SAMSUNG("SAMSUNG", "com.obtarel.lcx.payment.samsung.SamsungPaymentProvider");
  
  private final String typeName;
  private final String className;
  
  PaymentType(final String typeName, final String className) {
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
   * Matches typeName ignoring case, so "google" selects GOOGLE. Unknown or null input yields null.
   */
  public static PaymentType find(final String typeString) {
    PaymentType[] authTypes = values();
    for (PaymentType authType : authTypes) {
      if (authType.typeName.equalsIgnoreCase(typeString)) {
        return authType;
      }
    }
    return null;
  }
  
  /**
   * True exactly when find resolves the string to a constant.
   */
  public static boolean contains(final String paymentTypeString) {
    return find(paymentTypeString) != null;
  }
  
}
