/*
 * Singleton that runs the real-name and anti-addiction prompts and the heartbeat for minors.
 * checkRealNameAuth routes a server response by its numeric code. It either opens a real-name
 * dialog, kept in currentDialog, or fills the shared anti-addiction dialog through
 * showAntiAddictionDialog. That dialog is held back while a real-name dialog is visible.
 * startGovTimer reports the minor flag to govPolicy and, for a logged-in minor, starts one
 * repeating HeartbeatTask. appendQueryParams adds session and SDK parameters to popupUrl.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class GovernmentPolicyManager {
    public static final GovernmentPolicyManager instance = new GovernmentPolicyManager();
    /**
     * The real-name dialog last opened by checkRealNameAuth; it must also be a DialogView, because
     * showAntiAddictionDialog casts it to one to test visibility.
     */
    public Dialog currentDialog;
    public boolean minorMode;
    public String popupUrl;
    public AntiAddictionDialog antiAddictionDialog;
    private Activity antiAddictionActivity;
    /**
     * Must be set before startGovTimer, which calls it unconditionally with the minor flag.
     */
    public BooleanResultCallback govPolicy;
    public Timer timer;

    /**
     * The separator depends on the existing query: 'a' becomes 'a?lcxToken=...', 'a?x=1' becomes
     * 'a?x=1&lcxToken=...', and 'a?' is used as is. The values are appended as read from the
     * session and capability singletons, ending with isLCX=1.
     */
    public static String appendQueryParams(String url) {
        String finalResult;
        if (url.contains("?") && !url.endsWith("?")) {
            finalResult = url + "&";
        } else {
            finalResult = !url.contains("?") ? url + "?" : url;
        }

        finalResult = finalResult + "lcxToken=" + SessionManager.getInstance().accessToken
                + "&sdkVersion=" + Capabilities.getInstance().getSdkVersion()
                + "&appVersion=" + CommonCapabilities.getInstance().getAppVersion()
                + "&storeType=" + Capabilities.getInstance().getStoreType()
                + "&lcxHost=" + Capabilities.getInstance().getServerDomain()
                + "&isLCX=1";

        return finalResult;
    }

    /**
     * One AntiAddictionDialog is reused while the activity stays the same, and rebuilt for a new
     * one. Later calls only replace its texts and flags.
     */
    public final void showAntiAddictionDialog(Activity activity, JSONObject content, boolean dismissable) {
        if (this.antiAddictionDialog == null || this.antiAddictionActivity != activity) {
            this.antiAddictionDialog = new AntiAddictionDialog(activity);
            this.antiAddictionActivity = activity;
        }

        AntiAddictionDialog dialog = this.antiAddictionDialog;
        dialog.dismissable = dismissable;
        dialog.setCancelable(dismissable);
        dialog.closeButton.setVisibility(dialog.dismissable ? View.VISIBLE : View.GONE);
        dialog.titleView.setText(content.optString("title"));
        dialog.contentView.setText(content.optString("content"));
        dialog.confirmButton.setText(content.optString("btnText"));
        this.antiAddictionDialog.setOnDismissListener(new DialogDismissListener());
        // The dialog is shown only when it is not already visible and no real-name dialog is
        // showing, after DialogHelper.dismissAll clears other dialogs. Otherwise only its texts
        // and flags change.
        if (!this.antiAddictionDialog.isShowing() && (this.currentDialog == null || !((DialogView) this.currentDialog).isShowing())) {
            DialogHelper.dismissAll();
            this.antiAddictionDialog.show();
        }

    }

    public final void checkRealNameAuth(Activity activity, JSONObject response) throws JSONException {
        FCLog.d("government policy checkRealNameAuth:" + response);
        DialogView dialogView;
        Dialog dialog;
        FCResources resources;
        // A missing or non-numeric code reads as -1 and falls to the default, which does nothing.
        // A numeric string such as "9993000" is accepted by optInt.
        switch (response.optInt("code", -1)) {
            case 9991900:
            case 9991901:
                EventTracker.getInstance().logEvent(LogEvent.GOV_INIT);
                // newDialogEnabled picks RealNameAuthDialog3 over RealNameAuthDialog2, which is
                // given the popup URL at construction. Both are used as Dialog and DialogView.
                if (SessionManager.getInstance().newDialogEnabled) {
                    RealNameAuthDialog3 realNameDialog = new RealNameAuthDialog3(activity);
                    dialog = realNameDialog;
                    dialogView = realNameDialog;
                } else {
                    String url = appendQueryParams(this.popupUrl);
                    RealNameAuthDialog2 webDialog = new RealNameAuthDialog2(activity, url);
                    dialog = webDialog;
                    dialogView = webDialog;
                }

                this.currentDialog = dialog;
                // Both dialog kinds receive the decorated popup URL through setMessage, so
                // popupUrl must be non-null before this case runs.
                dialogView.setMessage(appendQueryParams(this.popupUrl));
                dialogView.setListener(new ActivityPair(this, activity));
                if (this.currentDialog != null && !dialogView.isShowing()) {
                    dialogView.display();
                    EventTracker.getInstance().logEvent(LogEvent.GOV_POPUP);
                }
                break;
            case 9992000:
            case 9992001:
                // 9992000 logs the curfew event and 9992001 the time-limit event; both then share
                // the non-dismissable dialog below.
                if (response.optInt("code", -1) == 9992000) {
                    EventTracker.getInstance().logEvent(LogEvent.MINORS_CURFEW_TIME);
                } else {
                    EventTracker.getInstance().logEvent(LogEvent.MINORS_LIMIT_TIMEOUT);
                }

                resources = FCResources.getInstance(activity);
                String logOutText = resources.getString("fcsdk_anti_addiction_btn_text_log_out");
                // The message field must hold a JSON object string carrying title and content. An
                // absent message becomes an empty string, and the JSONObject constructor then
                // throws JSONException to the caller.
                response = new JSONObject(response.optString("message"));
                response.put("btnText", logOutText);
                this.showAntiAddictionDialog(activity, response, false);
                break;
            case 9992002:
                resources = FCResources.getInstance(activity);
                String knownText = resources.getString("fcsdk_anti_addiction_btn_text_has_known");
                response = new JSONObject(response.optString("message"));
                response.put("btnText", knownText);
                this.showAntiAddictionDialog(activity, response, true);
                break;
            case 9993000:
                // Pay-limit notice; PurchaseCreateCallback also reaches this case by building a
                // response with this code.
                EventTracker.getInstance().logEvent(LogEvent.MINORS_LIMIT_PAY);
                resources = FCResources.getInstance(activity);
                String backText = resources.getString("fcsdk_common_text_back");
                response = new JSONObject(response.optString("message"));
                response.put("btnText", backText);
                this.showAntiAddictionDialog(activity, response, true);
                break;
            default:
                break;
        }

    }

    public final void startGovTimer(Activity activity, boolean minor) {
        this.minorMode = minor;
        this.govPolicy.onResult(this.minorMode);
        if (this.minorMode) {
            // The heartbeat needs a logged-in user; for a minor with no user nothing starts, and a
            // later call is needed to start it.
            if (SessionManager.getInstance().user != null && this.minorMode) {
                FCLog.d("gov start timer.");
                if (this.timer == null) {
                    this.timer = new Timer();
                    HeartbeatTask heartbeatTask = new HeartbeatTask(this, activity);
                    // Runs immediately, then every three minutes.
                    this.timer.schedule(heartbeatTask, 0L, 180000L);
                }
            }
        }

    }


}
