package com.bellefen.store.fcstore.pay;

/**
 * Declared by the pay channel loader (ConcretePaymentProvider.getInstance) and its callers.
 */
public class PaymentProviderException extends Exception {
}
