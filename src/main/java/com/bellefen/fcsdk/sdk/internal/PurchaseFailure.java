/*
 * Immutable bundle of a failed purchase's repository, product, error and result listener, so they
 * can be passed on together; it holds data only.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;

public final class PurchaseFailure {
  public final ProductRepository manager;
  public final FCSDKError error;
  public final PurchaseResultAdapter listener;
  public final Product product;

  public PurchaseFailure(ProductRepository manager, Product product, FCSDKError error, PurchaseResultAdapter listener) {
    this.manager = manager;
    this.product = product;
    this.error = error;
    this.listener = listener;
  }
}
