/*
 * Reacts to the guardian's answer on the data-collection consent dialog, taking the activity,
 * owner and callback from the ConsentDialogHolder it was built with.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.UnderageHelper;

public final class ConsentResultHandler {
  public final ConsentDialogHolder context;

  public ConsentResultHandler(ConsentDialogHolder context) {
    this.context = context;
  }

  /**
   * Agreeing logs consent, saves the underage status and continues the age-limit flow. Declining
   * posts ExitAppRunnable to the main thread after 400 ms.
   */
  public final void onConsentChanged(boolean isAgreed) {
    if (isAgreed) {
      FCLog.i("User has consented to data collection.");
      EventTracker.getInstance().logRestricted(LogEvent.GUARDIAN_AGREE);
      // The underage status is saved before the age-limit flow is started again with the holder's
      // owner, activity and callback.
      UnderageHelper.saveUnderageStatus(context.activity, true);
      AgeLimitState.startInit(context.owner, context.activity, context.callback);
    } else {
      FCLog.i("User has declined data collection.");
      EventTracker.getInstance().logRestricted(LogEvent.GUARDIAN_DISAGREE);
      // A new main-looper Handler is used, so the delayed runnable runs on the UI thread even when
      // this method is called from another thread.
      new Handler(Looper.getMainLooper()).postDelayed(new ExitAppRunnable(this), 400L);
    }
  }
}
