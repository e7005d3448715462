/*
 * Loads a payment provider by reflection from the class PaymentType maps a type name to, then
 * forwards store operations and Activity lifecycle events to it. The private getProvider fills
 * mProvider, which every other method checks first. Without a provider, the store operations
 * report a SYSTEM_ERROR with a null result to any non-null callback, and the lifecycle forwards do
 * nothing. Lifecycle forwards catch and log provider exceptions, while store operations let them
 * propagate. init has to run first.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.PaymentInterface;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentManager {
  
  /**
   * Written only by the private getProvider; null before init or after a failed load.
   */
  private PaymentInterface mProvider;
  
  /**
   * Recorded before provider.init runs, so it stays set even if that call throws.
   */
  private String mType;
  
  public void init(final Activity activity, final String paymentType, final JSONObject pluginParams) {
    PaymentInterface provider = getProvider(activity, paymentType);
    if (provider != null) {
      mType = paymentType;
      provider.init(activity, pluginParams);
    }
  }
  
  public PaymentInterface getProvider() {
    return mProvider;
  }
  
  public String getPaymentType() {
    return mType;
  }
  
  /**
   * Loads the mapped class through the activity's class loader and calls its public no-argument
   * constructor. An unknown type returns null and leaves mProvider unchanged, while any reflective
   * or cast failure is logged and resets mProvider to null.
   */
  private PaymentInterface getProvider(final Activity activity, final String paymentType) {
    PaymentType payType = PaymentType.find(paymentType);
    if (payType == null) {
      return null;
    } else {
      try {
        String className = payType.getClassName();
        Class<?> clazz = activity.getClassLoader().loadClass(className);
        Constructor<?> constructor = clazz.getConstructor();
        mProvider = (PaymentInterface) constructor.newInstance();
      } catch (Exception e) {
        LCXLog.e("Get payment provider failed: " + e.getMessage());
        mProvider = null;
      }
      return mProvider;
    }
  }

  public void getProductList(final Activity activity, final List<Product> serverProductList,
                             final boolean isSubscription,
                             final FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
    if (mProvider != null) {
      // Only the IDs reach the store, in the server list's order: products with IDs p1 and p2
      // become [p1, p2]. A null serverProductList throws NullPointerException.
      List<String> productIdList = new ArrayList<>();
      for (Product serverProduct : serverProductList) {
        productIdList.add(serverProduct.getProductId());
      }
      // Completion is left to the provider, which receives the callback unchanged.
      mProvider.getProductList(activity, productIdList, isSubscription, callback);
    } else {
      // The error is delivered synchronously with a null result. The purchase, finish,
      // incomplete-purchase and subscription methods below use the same fallback, and with a null
      // callback they return silently.
      if (callback != null) {
        LCXCommonError commonError = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found");
        callback.onComplete(commonError, null);
      }
    }
  }
  
  /**
   * Returns false while no provider is loaded, so every detail is treated as invalid before init.
   */
  public boolean isProductDetailValid(final Object productDetail) {
    if (mProvider != null) {
      return mProvider.isProductDetailValid(productDetail);
    }
    return false;
  }

  public void purchase(final Activity activity, final String tradeId, final String extension,
                       final boolean isSubscription, final Product product, final String purchaseInfo,
                       final FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
    if (mProvider != null) {
      // The provider receives the store detail object held by product rather than the Product
      // itself; a null product throws before any callback runs.
      mProvider.purchase(activity, tradeId, extension, product.getProductDetail(), purchaseInfo, callback);
    } else {
      if (callback != null) {
        LCXCommonError commonError = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found");
        callback.onComplete(commonError, null);
      }
    }
  }
  
  public void finishPurchaseTransaction(final Activity activity, final boolean isSubscription,
                                        final String tradeId, final String receiptData,
                                        final List<String> orderIdList,
                                        final FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
    if (mProvider != null) {
      // Arguments pass through unchanged; no check on receiptData or orderIdList happens here.
      mProvider.finishPurchaseTransaction(activity, isSubscription, tradeId, receiptData, orderIdList, callback);
    } else {
      if (callback != null) {
        LCXCommonError commonError = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found");
        callback.onComplete(commonError, null);
      }
    }
  }
  
  public void getIncompletePurchases(final Activity activity, final boolean isSubscription,
                                     final FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback) {
    if (mProvider != null) {
      mProvider.getIncompletePurchases(activity, isSubscription, callback);
    } else {
      if (callback != null) {
        LCXCommonError commonError = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found");
        callback.onComplete(commonError, null);
      }
    }
  }
  
  public void getSubscriptionInfo(final Activity activity,
                                  final FunctionalCallback2<LCXCommonError, String> callback) {
    if (mProvider != null) {
      mProvider.getSubscriptionInfo(activity, callback);
    } else {
      if (callback != null) {
        LCXCommonError commonError = new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found");
        callback.onComplete(commonError, null);
      }
    }
  }

  /**
   * Each lifecycle forward checks the provider inside a try block and logs the message of any
   * Exception, so a failing provider cannot interrupt the caller's lifecycle handling.
   */
  public void onCreate(final Activity activity) {
    try {
      if (mProvider != null) {
        mProvider.onCreate(activity);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onStart(final Activity activity) {
    try {
      if (mProvider != null) {
        mProvider.onStart(activity);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onRestart(final Activity activity) {
    try {
      if (mProvider != null) {
        mProvider.onRestart(activity);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onResume(final Activity activity) {
    try {
      if (mProvider != null) {
        mProvider.onResume(activity);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onPause(final Activity activity) {
    try {
      if (mProvider != null) {
        mProvider.onPause(activity);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onStop(final Activity activity) {
    try {
      if (mProvider != null) {
        mProvider.onStop(activity);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onDestroy(final Activity activity) {
    try {
      if (mProvider != null) {
        mProvider.onDestroy(activity);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onNewIntent(final Activity activity, final Intent intent) {
    try {
      if (mProvider != null) {
        mProvider.onNewIntent(activity, intent);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  /**
   * Request and result codes pass through unchanged; no filtering by requestCode happens here.
   */
  public void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
                               final Intent data) {
    try {
      if (mProvider != null) {
        mProvider.onActivityResult(activity, requestCode, resultCode, data);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
    try {
      if (mProvider != null) {
        mProvider.onConfigurationChanged(activity, newConfig);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

  /**
   * The permission and grant arrays are forwarded as received, without length checks.
   */
  public void onRequestPermissionsResult(final Activity activity, final int requestCode,
                                         final String[] permissions, final int[] grantResults) {
    try {
      if (mProvider != null) {
        mProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
      }
    } catch (Exception e) {
      LCXLog.e(e.getMessage());
    }
  }

}
