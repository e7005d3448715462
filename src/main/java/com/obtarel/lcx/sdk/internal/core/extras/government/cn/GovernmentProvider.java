/*
 * GovernmentProvider is a process-wide singleton that drives China-region real-name checks and
 * prompts about minors' limits. checkRealNameState stores a listener and, in the CN region,
 * fetches the policy. Each outcome ends in onRealNameCompleted, which reports to the listener and
 * starts a heartbeat timer once the user is real-named. The timer logs a heartbeat and, in CN,
 * polls ticktock. Codes from that poll, from the policy and from checkGovPurchaseState all go
 * through checkGovPolicyState, which picks the real-name dialog or a tips dialog. Activity
 * lifecycle calls must be forwarded here so the timer stops on onStop and onDestroy and restarts
 * on onResume.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Activity;
import android.content.Context;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GovPolicyEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GovernmentProvider {

    /**
     * Built eagerly; every field below is shared across activities through this one instance.
     */
    private static final GovernmentProvider provider = new GovernmentProvider();
    private AntiAddictionTipsDialog mAntiAddictionTipsDialog;
    /**
     * Compared by reference in showAntiAddictionDialog to decide whether the tips dialog can be
     * reused.
     */
    private Context mAntiAddictionTipsContext;
    private RealNameAuthInterface mRealNameAuthDialog;
    /**
     * Set from the latest policy response and read by getWebUrl whenever a real-name dialog is
     * built.
     */
    private String realNameUrl;
    /**
     * Replaced on each checkRealNameState call, which must run before any path reaches
     * onRealNameCompleted.
     */
    private CheckRealNameListener listener;

    /**
     * Non-null only while a heartbeat is scheduled; startTimer uses it to avoid starting a second
     * timer.
     */
    private Timer timer;
    /**
     * Last real-name result; startTimer does nothing until it is true.
     */
    private boolean isRealNamed;

    private GovernmentProvider() {
    }

    public static GovernmentProvider getInstance() {
        return provider;
    }

    public void onStop() {
        // onResume starts the timer again if the user is still signed in and real-named.
        cancelTimer();
    }

    public void onPause() {
        if (mRealNameAuthDialog != null) {
            mRealNameAuthDialog.onPause();
        }
    }

    public void onDestroy() {
        cancelTimer();
        // Dropping these forces the next tips dialog to be built for the new activity rather than
        // the destroyed one.
        mAntiAddictionTipsDialog = null;
        mAntiAddictionTipsContext = null;
        if (mRealNameAuthDialog != null) {
            mRealNameAuthDialog.onDestroy();
        }
    }

    public void onResume(Activity activity) {
        startTimer(activity);
        if (mRealNameAuthDialog != null) {
            mRealNameAuthDialog.onResume();
        }
    }

    private void startTimer(final Activity activity) {
        // With no signed-in user or no passed real-name check, no heartbeat is scheduled.
        if (DataContainer.getInstance().getLCXUser() == null || !isRealNamed) {
            return;
        }
        LCXLog.d("gov start timer.");
        // A timer that is already running is kept, so repeated resumes don't stack heartbeats.
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    PluginDataStore.getInstance().logHeartbeatEvent();
                    if (CommonCapabilities.getInstance().isRegionCN()) {
                        requestTicktock(activity);
                    }
                }
            };
            // The first run starts with no delay, then repeats every 180000 ms (3 minutes) on the
            // Timer's own background thread.
            timer.schedule(task, 0, 180000);
        }
    }

    public void cancelTimer() {
        // A cancelled Timer can't be scheduled again, so it is set to null and the next start
        // creates a new one.
        if (timer != null) {
            LCXLog.d("gov cancel timer.");
            timer.cancel();
            timer = null;
        }
    }

    private void requestTicktock(final Activity activity) {
        WebDataStore.getInstance().requestTicktock(new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError error, String result) {
                // A successful tick needs no action; only an error carries a policy code.
                if (error == null) {
                    return;
                }
                LCXLog.d("government policy requestTicktock error: " + JsonUtil.toJSONString(error));
                InternalError internalError = error.getInternalError();
                // The error is rewrapped as {code, message} so it takes the same path as other
                // policy responses. getMessage later parses the message as JSON text.
                if (internalError != null && internalError.getErrorCode() != null) {
                    try {
                        JSONObject response = new JSONObject();
                        response.put("code", internalError.getErrorCode());
                        response.put("message", internalError.getErrorMessage());
                        LCXLog.d("errorMessage: " + internalError.getErrorMessage());
                        checkGovPolicyState(activity, response);
                    } catch (Exception e) {
                        LCXLog.e(e.getMessage(), e);
                    }
                }
            }
        });
    }

    private void requestGovPolicy(final Activity activity) {
        WebDataStore.getInstance().requestGovPolicy(new FunctionalCallback2<LCXError, GovPolicyEntity>() {
            @Override
            public void onComplete(LCXError error, GovPolicyEntity govPolicyEntity) {
                // A failed policy request counts as not real-named, so no timer starts.
                if (error != null) {
                    onRealNameCompleted(activity, false);
                    return;
                }
                LCXLog.d("request government policy success: " + JsonUtil.toJSONString(govPolicyEntity));
                try {
                    realNameUrl = govPolicyEntity.getPopupUrl();
                    // When the popup is enabled, the skippable flag picks the code. For example,
                    // isPopupSkippable true gives 9991900 and false gives 9991901. The listener is
                    // then told only when the dialog reports success or logout.
                    if (govPolicyEntity.isEnablePopup()) {
                        int code;
                        if (govPolicyEntity.isPopupSkippable()) {
                            code = GovPolicyConstant.GOV_CODE_NEED_REAL_NAME_AUTH_CANCELABLE;
                        } else {
                            code = GovPolicyConstant.GOV_CODE_NEED_REAL_NAME_AUTH;
                        }
                        JSONObject response = new JSONObject();
                        response.put("code", code);
                        checkGovPolicyState(activity, response);
                    } else {
                        // No popup needed means the user counts as real-named at once.
                        onRealNameCompleted(activity, true);
                    }
                } catch (Exception e) {
                    // Any exception here, such as from a null entity, reports not real-named.
                    e.printStackTrace();
                    onRealNameCompleted(activity, false);
                }
            }
        });
    }


    private void onRealNameCompleted(Activity activity, boolean isRealNamed) {
        // The flag is stored first because startTimer reads it.
        this.isRealNamed = isRealNamed;
        listener.onChecked(isRealNamed);

        if (isRealNamed) {
            startTimer(activity);
        }
    }

    /**
     * Check the gov policy state.
     *
     * @param activity current activity.
     * @param listener callback that determine whether inited.
     */
    public void checkRealNameState(Activity activity, CheckRealNameListener listener) {
        LCXLog.d("checkGovState: ");
        this.listener = listener;

        // Outside the CN region the check is skipped and passes at once.
        if (CommonCapabilities.getInstance().isRegionCN()) {
            requestGovPolicy(activity);
        } else {
            onRealNameCompleted(activity, true);
        }
    }

    public void checkGovPurchaseState(Activity activity, int code, String message) {
        try {
            if (CommonCapabilities.getInstance().isRegionCN()) {
                // Only the purchase-limit error is mapped. Its message must be JSON text because
                // getMessage parses it.
                if (code == LCXErrorCode.PURCHASE_REACHED_LIMIT.getErrorCode()) {
                    JSONObject response = new JSONObject();
                    response.put("code", "9993000");
                    response.put("message", message);
                    checkGovPolicyState(activity, response);
                }
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage(), e);
        }
    }

    private void checkGovPolicyState(Activity mActivity, JSONObject response) throws Exception {
        LCXLog.d("government policy checkRealNameAuth:" + response);
        // A missing or non-numeric code becomes -1 and reaches default, so nothing is shown.
        int code = response.optInt("code", -1);
        switch (code) {
            case GovPolicyConstant.GOV_CODE_NEED_REAL_NAME_AUTH_CANCELABLE:
            // Both real-name codes open the same dialog; the cancelable variant is not passed on
            // from here.
            case GovPolicyConstant.GOV_CODE_NEED_REAL_NAME_AUTH: {
                PluginDataStore.getInstance().logEvent(LogEvent.GOV_INIT);
                showRealNameAuthDialog(mActivity);
                break;
            }
            // Deposit limit: a "back" button label and a cancelable tips dialog.
            case GovPolicyConstant.GOV_REACHING_DEPOSIT_LIMIT: {
                PluginDataStore.getInstance().logEvent(LogEvent.MINORS_LIMIT_PAY);
                String backText = getString(mActivity, "lcx_anti_addiction_btn_text_back");
                showAntiAddictionDialog(mActivity, getMessage(response, backText), true);
                break;
            }
            // Curfew: a log-out label and a non-cancelable dialog.
            case GovPolicyConstant.GOV_CAN_NOT_PLAY_IN__GIVEN_PERIOD: {
                PluginDataStore.getInstance().logEvent(LogEvent.MINORS_CURFEW_TIME);
                String logOutText = getString(mActivity, "lcx_anti_addiction_btn_text_log_out");
                showAntiAddictionDialog(mActivity, getMessage(response, logOutText), false);
                break;
            }
            // Play time almost over: also non-cancelable with a log-out label.
            case GovPolicyConstant.GOV_PLAY_TIME_ALMOST_EXCEED: {
                PluginDataStore.getInstance().logEvent(LogEvent.MINORS_LIMIT_TIMEOUT);
                String logOutText = getString(mActivity, "lcx_anti_addiction_btn_text_log_out");
                showAntiAddictionDialog(mActivity, getMessage(response, logOutText), false);
                break;
            }
            // Duration exceeded gives a cancelable dialog and, unlike the cases above, logs no
            // event.
            case GovPolicyConstant.GOV_DURATION_EXCEED: {
                String hasKnownText = getString(mActivity, "lcx_anti_addiction_btn_text_has_known");
                showAntiAddictionDialog(mActivity, getMessage(response, hasKnownText), true);
                break;
            }
            // Age-limited and unknown codes show nothing.
            case GovPolicyConstant.GOV_REAL_NAME_AGE_LIMITED:
            default: {
                break;
            }
        }
    }

    private String getString(Activity activity, String resId) {
        LCXResources res = LCXResources.getInstance(activity);
        return res.getString(resId);
    }

    /**
     * The server message is parsed as a JSON object and gets the button label added. Plain text
     * makes this throw JSONException to the caller.
     */
    private static JSONObject getMessage(JSONObject response, String btnText) throws JSONException {
        String msg = response.optString("message");
        JSONObject message = new JSONObject(msg);
        message.put("btnText", btnText);
        return message;
    }

    private String getWebUrl(String realNameUrl) {
        String realNameWebUrl = realNameUrl;
        // A URL that has a query, like "p?a=1", gets "&". One without "?" gets "?". One already
        // ending in "?" is kept. So the parameters always follow a separator.
        if (realNameUrl.contains("?") && !realNameUrl.endsWith("?")) {
            realNameWebUrl = realNameUrl + "&";
        } else if (!realNameUrl.contains("?")) {
            realNameWebUrl = realNameUrl + "?";
        }
        // Passes the access token, SDK and app versions, store type and server host as query
        // parameters, with isLCX fixed to 1.
        realNameWebUrl += "lcxToken=" + DataContainer.getInstance().getAccessToken()
                + "&sdkVersion=" + Capabilities.getInstance().getSdkVersion()
                + "&appVersion=" + CommonCapabilities.getInstance().getAppVersion()
                + "&storeType=" + Capabilities.getInstance().getStoreType()
                + "&lcxHost=" + Capabilities.getInstance().getLCXServerDomain()
                + "&isLCX=1";
        return realNameWebUrl;
    }

    private RealNameAuthInterface getRealNameAuthDialog(Context context) {
        // The DataContainer flag chooses native UI or a web page. The web variant gets the built
        // URL here and again from setRealNameUrl.
        if (DataContainer.getInstance().isNativeGovUI()) {
            return new RealNameAuthDialog(context);
        } else {
            return new RealNameAuthWebDialog(context, getWebUrl(realNameUrl));
        }
    }

    private void showRealNameAuthDialog(final Context context) {
        // Each call builds a new dialog and replaces the previous reference, so only the newest
        // one gets lifecycle calls.
        mRealNameAuthDialog = getRealNameAuthDialog(context);

        mRealNameAuthDialog.setRealNameUrl(getWebUrl(realNameUrl));
        mRealNameAuthDialog.setOnRealNameListener(new RealNameAuthWebDialog.OnRealNameListener() {
            @Override
            public void onSuccess() {
                // Both outcomes clear the reference, so lifecycle forwarding and the tips-dialog
                // check stop seeing it.
                mRealNameAuthDialog = null;
                PluginDataStore.getInstance().logEvent(LogEvent.GOV_SUCCESS);
                onRealNameCompleted((Activity) context, true);
            }

            @Override
            public void onLogout() {
                mRealNameAuthDialog = null;
                onRealNameCompleted((Activity) context, false);
                // Sign-out follows the false result; context must be an Activity for these casts.
                LCXSDK.signOut((Activity) context);
            }
        });

        // GOV_POPUP is logged only when the dialog is actually shown.
        if (mRealNameAuthDialog != null && !mRealNameAuthDialog.isShowing()) {
            mRealNameAuthDialog.showDialog();
            PluginDataStore.getInstance().logEvent(LogEvent.GOV_POPUP);
        }
    }

    private void showAntiAddictionDialog(final Context context, JSONObject message, final boolean cancelable) {
        // One tips dialog is reused while the caller's context stays the same, and rebuilt when
        // it changes. Its text is updated even while it is showing.
        if (mAntiAddictionTipsDialog == null || mAntiAddictionTipsContext != context) {
            mAntiAddictionTipsDialog = new AntiAddictionTipsDialog(context);
            mAntiAddictionTipsContext = context;
        }
        mAntiAddictionTipsDialog.updateMessage(message, cancelable);
        // A tips dialog never opens over a showing real-name dialog, though its text has still
        // been updated above.
        if (!mAntiAddictionTipsDialog.isShowing()
                && (mRealNameAuthDialog == null || !mRealNameAuthDialog.isShowing())) {
            mAntiAddictionTipsDialog.show();
        }
    }

    public interface CheckRealNameListener {

        /**
         * callback that determine whether successful to check real-name authentication
         *
         * @param isRealNamed whether the real-name check passed
         */
        void onChecked(boolean isRealNamed);
    }
}
