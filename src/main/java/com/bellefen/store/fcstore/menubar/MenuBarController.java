/*
 * A single shared controller that shows a floating bar in a PopupWindow docked to one side of the
 * current activity, and a second PopupWindow with the menu buttons beside it. show records the
 * activity and gravity, sets mShowing and requests the config, and display runs only in that
 * request's reply, whether it succeeds or fails. display builds the views once and posts the popup
 * onto the decor view. The host's onPause, onResume, onConfigurationChanged and onDestroy calls
 * dismiss the windows and show them again while mShowing holds. After SILENT_DELAY ms without a
 * touch, mToSilent switches the bar to its silent look, and each touch and each menu close
 * reschedules it.
 */
package com.bellefen.store.fcstore.menubar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.CsUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.menubar.ui.MenuBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The floating menu bar shown over the game after login. Tapping the icon opens a row of items
 * (account centre, customer service, privacy and user agreement); the items and whether the bar
 * shows by default come from the server (/menubar/info: {"display":bool,"menuList":[codes]}).
 */
public class MenuBarController {
    private static final String ACCOUNT = "account";
    private static final String CUSTOMER_SERVICE = "customer_service";
    private static final String PRIVACY_AGREEMENT = "privacy_agreement";
    private static final String USER_AGREEMENT = "user_agreement";
    /**
     * Used until a config with menuList arrives; each code picks a text and an icon resource in
     * buildMenu and an action in onItemClicked.
     */
    private static final List<String> DEFAULT_ITEMS = Arrays.asList(ACCOUNT, CUSTOMER_SERVICE, PRIVACY_AGREEMENT, USER_AGREEMENT);
    /**
     * Milliseconds without a touch before the bar turns silent.
     */
    private static final long SILENT_DELAY = 5000;

    private static final MenuBarController INSTANCE = new MenuBarController();
    /**
     * Static, so they can be set before the bar is first shown and they outlive a release. With
     * none set, the account item does nothing and the agreement items only log.
     */
    private static AccountInfoInterface sAccountInfoInterface;
    private static AgreementInterface sAgreementInterface;

    private Activity mActivity;
    private int mGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private boolean mShowing;
    /**
     * Stays true until a server config says otherwise; mAtLogin is set by isDisplayByDefault and
     * used up by the next show.
     */
    private boolean mDisplayByDefault = true;
    private boolean mAtLogin;
    private List<String> mItems = DEFAULT_ITEMS;
    private MenuBarView mBarView;
    private PopupWindow mBarWindow;
    private PopupWindow mMenuWindow;
    /**
     * Runs on mBarView's queue and does nothing while the menu is open, so the bar keeps its
     * active look beside the menu.
     */
    private final Runnable mToSilent = () -> {
        if (mBarView != null && !isMenuShowing()) {
            mBarView.changeSilentStatus(true);
        }
    };

    private MenuBarController() {
    }

    public static MenuBarController get() {
        return INSTANCE;
    }

    public static void setAccountInfoInterface(AccountInfoInterface accountInfoInterface) {
        sAccountInfoInterface = accountInfoInterface;
    }

    public static AgreementInterface getAgreementInterface() {
        return sAgreementInterface;
    }

    public static void setAgreementInterface(AgreementInterface agreementInterface) {
        sAgreementInterface = agreementInterface;
    }

    /**
     * "privacy_agreement" or "user_agreement", shown by the SDK's agreement module.
     */
    public static void openWebDialog(Activity activity, String type) {
        // With no interface set, or one reporting unavailable, this only logs; type strings other
        // than the two agreement codes are ignored.
        if (sAgreementInterface == null || !sAgreementInterface.agreementAvailable()) {
            StoreLog.e("Agreement is not available.");
            return;
        }
        if (PRIVACY_AGREEMENT.equals(type)) {
            sAgreementInterface.showAgreement(activity, 0);
        } else if (USER_AGREEMENT.equals(type)) {
            sAgreementInterface.showAgreement(activity, 1);
        }
    }

    public static void openCsUI(Activity activity) {
        CsUtils.showCustomerService(activity);
    }

    /**
     * Whether the bar shows by itself after login, as the last server config said (true until
     * one arrives). Login asks right before its show, which then waits for the server's flag.
     */
    public boolean isDisplayByDefault(Activity activity) {
        // The activity argument is not read; copying the flag into mAtLogin makes the next show
        // honour the server's display flag.
        mAtLogin = mDisplayByDefault;
        return mDisplayByDefault;
    }

    public void show(Activity activity) {
        show(activity, mGravity);
    }

    /**
     * gravity: a Gravity value; its horizontal part picks the docking side, its vertical part the
     * height.
     */
    public void show(Activity activity, int gravity) {
        // Moving to another activity first hides and releases everything built for the old one,
        // since the popups belong to its window.
        if (mActivity != activity) {
            hide(mActivity, true);
        }
        mActivity = activity;
        mGravity = gravity;
        mShowing = true;
        // Copied and cleared before the request, so a later show that does not come from login is
        // not affected, and each reply uses the flag of its own call.
        final boolean atLogin = mAtLogin;
        mAtLogin = false;
        HttpHelper.obtain().get(AuthApi.getMenubarListApi(), null, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject config) {
                mDisplayByDefault = config.optBoolean("display", true);
                // A login show stays visible only if the server says display, for example atLogin
                // true and display false set mShowing false, and display then returns without
                // showing. A hide made before the reply already cleared mShowing, and &= keeps it
                // false.
                mShowing &= !atLogin || mDisplayByDefault;
                // A missing menuList keeps the previous items, while an empty array gives a menu
                // with no buttons.
                JSONArray list = config.optJSONArray("menuList");
                if (list != null) {
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        items.add(list.optString(i));
                    }
                    mItems = items;
                }
                display();
            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e("menu bar config: " + error.getMessage());
                // A failed request still shows the bar, with the last known items and flag.
                display();
            }
        });
    }

    /**
     * release also drops the views, so the next show builds them again.
     */
    public void hide(Activity activity, boolean release) {
        // Cleared first, so a show still posted in display and a reply still pending both stop at
        // their mShowing check.
        mShowing = false;
        dismissWindows();
        if (release) {
            mBarView = null;
            mBarWindow = null;
            mMenuWindow = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mShowing) {
            // Dismissed and shown again so that showAtLocation places the bar for the new
            // configuration.
            dismissWindows();
            display();
        }
    }

    public void onPause() {
        // Only the windows go away; mShowing stays, so onResume brings the bar back.
        dismissWindows();
    }

    public void onResume() {
        if (mShowing) {
            display();
        }
    }

    public void onDestroy(Activity activity) {
        // The destroy of any other activity is ignored.
        if (activity == mActivity) {
            hide(activity, true);
            mActivity = null;
        }
    }

    private boolean isLeft() {
        // Resolved as left-to-right, so START counts as LEFT. Any horizontal part other than
        // RIGHT, even none or centre, counts as left: START|CENTER_VERTICAL gives true and END
        // gives false.
        int horizontal = Gravity.getAbsoluteGravity(mGravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal != Gravity.RIGHT;
    }

    private boolean isMenuShowing() {
        return mMenuWindow != null && mMenuWindow.isShowing();
    }

    private void display() {
        final Activity activity = mActivity;
        // display runs from the HTTP reply, so this stops it after a hide, a release of the
        // activity or a finish that came in meanwhile.
        if (!mShowing || activity == null || activity.isFinishing()) {
            return;
        }
        // The views are built once and reused by later calls until hide with release sets them to
        // null.
        if (mBarWindow == null) {
            mBarView = new MenuBarView(activity);
            mBarView.setOnMenuBarClickListener(new MenuBarView.OnMenuBarClickListener() {
                @Override
                public void onActive(boolean reset, boolean left) {
                    // Each touch restarts the silent countdown.
                    mBarView.removeCallbacks(mToSilent);
                    mBarView.postDelayed(mToSilent, SILENT_DELAY);
                }

                @Override
                public void onClick(boolean reset, boolean left) {
                    toggleMenu();
                }
            });
            // a tap reaches MenuBarView.performClick, which wakes or opens the menu
            mBarView.setClickable(true);
            mBarWindow = new PopupWindow(mBarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBarWindow.setFocusable(false);
            mBarWindow.setOutsideTouchable(false);
        }
        // Called on every display, so a gravity changed since the views were built moves the bar
        // to the new side.
        mBarView.init(isLeft());
        if (!mBarWindow.isShowing()) {
            final View decor = activity.getWindow().getDecorView();
            // posted: a popup needs the activity window's token, which exists once it is attached
            decor.post(() -> {
                // Checked again when the post runs, because a hide, a release or a finish may have
                // come between the post and the run.
                if (mShowing && mBarWindow != null && !mBarWindow.isShowing() && !activity.isFinishing()) {
                    mBarWindow.showAtLocation(decor, mGravity, 0, 0);
                    mBarView.removeCallbacks(mToSilent);
                    mBarView.postDelayed(mToSilent, SILENT_DELAY);
                }
            });
        }
    }

    private void toggleMenu() {
        if (isMenuShowing()) {
            closeMenu();
            return;
        }
        // The silent timer stops while the menu is open; the dismiss listener below starts it
        // again.
        mBarView.removeCallbacks(mToSilent);
        // A new menu window is built on each open, so a change to mItems shows the next time the
        // menu opens.
        mMenuWindow = new PopupWindow(buildMenu(mActivity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuWindow.setOutsideTouchable(true);
        mMenuWindow.setOnDismissListener(() -> {
            // The bar may have been released while the menu was open, hence the null check.
            if (mBarView != null) {
                mBarView.changeMenuBarBackgroundStatus(false);
                mBarView.postDelayed(mToSilent, SILENT_DELAY);
            }
        });
        if (isLeft()) {
            mBarView.enterLeft2RightAnim();
        } else {
            mBarView.enterRight2LeftAnim();
        }
        // An x offset of the bar's width, with the bar's own gravity, puts the menu right beside
        // the bar on the same side.
        mMenuWindow.showAtLocation(mActivity.getWindow().getDecorView(), mGravity, mBarView.getWidth(), 0);
    }

    private void closeMenu() {
        if (isMenuShowing()) {
            if (isLeft()) {
                mBarView.exitRight2LeftAnim();
            } else {
                mBarView.exitLeft2RightAnim();
            }
            mMenuWindow.dismiss();
        }
    }

    /**
     * One button per configured item: bellefen_store_menubar_button_&lt;code&gt;_icon and _text.
     */
    private View buildMenu(final Activity activity) {
        FCResources res = FCResources.getInstance(activity);
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setBackground(res.getDrawable("bellefen_store_menubar_list_bg"));
        int padding = DeviceUtil.dip2px(activity, 8);
        menu.setPadding(padding, padding, padding, padding);
        for (final String item : mItems) {
            String text = res.getString("bellefen_store_menubar_button_" + item + "_text");
            // An item with no text resource, or an empty one, makes no button, so a code the
            // client has no resources for is left out.
            if (text == null || text.isEmpty()) {
                continue;
            }
            TextView button = new TextView(activity);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable("bellefen_store_menubar_button_" + item + "_icon"), null, null);
            button.setPadding(padding, 0, padding, 0);
            button.setOnClickListener(v -> {
                // The menu is closed before the item's action opens its own UI.
                closeMenu();
                onItemClicked(activity, item);
            });
            menu.addView(button);
        }
        return menu;
    }

    private void onItemClicked(Activity activity, String item) {
        switch (item) {
            case ACCOUNT:
                if (sAccountInfoInterface != null) {
                    sAccountInfoInterface.showAccountInfo();
                }
                break;
            case CUSTOMER_SERVICE:
                openCsUI(activity);
                break;
            // Every other code goes to openWebDialog, which only acts on the two agreement codes.
            default:
                openWebDialog(activity, item);
                break;
        }
    }

    private void dismissWindows() {
        if (mMenuWindow != null && mMenuWindow.isShowing()) {
            mMenuWindow.dismiss();
        }
        if (mBarWindow != null && mBarWindow.isShowing()) {
            mBarWindow.dismiss();
        }
        if (mBarView != null) {
            // Removing the pending runnable keeps a silent change from running on a bar that is no
            // longer shown.
            mBarView.removeCallbacks(mToSilent);
        }
    }

    /**
     * Opens the account centre.
     */
    public interface AccountInfoInterface {
        void showAccountInfo();
    }

    /**
     * The SDK's agreements; type 0 privacy, 1 user agreement.
     */
    public interface AgreementInterface {
        boolean agreementAvailable();

        void showAgreement(Context context, int agreementType);

        void showAgreement(Context context, String url);
    }
}
