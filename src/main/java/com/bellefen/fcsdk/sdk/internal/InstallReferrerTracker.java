/*
 * Fetches install referrer data until it has been tracked once. The provider is created by
 * reflection. fetchReferrer asks it for data only while the ReferrerInfoTracked flag in
 * fc_referrer_info is unset. onReferrerReceived sets that flag and logs INSTALL_REFERRER with the
 * data as a string.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCEventLogger;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ReferrerInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public final class InstallReferrerTracker {
  public final ReferrerInterface referrerProvider;

  public InstallReferrerTracker() {
    // The provider is loaded by reflection and stays null when it cannot be created.
    ReferrerInterface provider = null;
    try {
      // Class.forName throws when this provider class is not on the classpath, and then
      // fetchReferrer does nothing.
      Class<?> klass = Class.forName("com.bellefen.fcsdk.referrer.google.GoogleReferrerProvider");
      Constructor<?> constructor = klass.getConstructor();
      provider = (ReferrerInterface) constructor.newInstance();
    } catch (Exception e) {
      ErrorLogger2.logError(e, new StringBuilder("Failed to init referrer provider: "));
    }
    referrerProvider = provider;
  }

  public final void fetchReferrer(Activity activity) {
    if (referrerProvider != null) {
      LocalStorage userIdentityProvider = LocalStorage.getInstance();
      // The flag is set only in the callback, so calls made before the first result arrives can
      // each start a request.
      if (!userIdentityProvider.readBoolean("fc_referrer_info", "ReferrerInfoTracked")) {
        referrerProvider.getData(activity, InstallReferrerTracker::onReferrerReceived);
      }
    }
  }

  public static void onReferrerReceived(JSONObject referrerData) {
    // A null result leaves the flag unset, so the next fetchReferrer call asks again.
    if (referrerData != null) {
      LocalStorage provider = LocalStorage.getInstance();
      provider.writeBoolean("fc_referrer_info", "ReferrerInfoTracked", true);
      FCEventLogger.logEvent(LogEvent.INSTALL_REFERRER, referrerData.toString());
    }
  }
}
