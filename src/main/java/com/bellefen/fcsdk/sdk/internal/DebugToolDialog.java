/*
 * Builds the debug settings window and connects each control to CommonCapabilities and the
 * "fc_debug_tool" LocalStorage keys. The constructor inflates the layout, fills the two
 * environment spinners, attaches listeners and only then restores saved state, so restoring runs
 * through the same listeners. Picking a different environment stores it and raises an alert that
 * cannot be cancelled, whose OK exits the app through AppUtil. The log buttons open a
 * DebugLogDialog that is kept so configuration changes reach it, and closing saves the
 * DebugFeatureView data.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.internal.core.extras.debugtool.ui.DebugFeatureView;

/**
 * Debug settings: toggle logging, override the store and SDK environments, set the mocked flows
 * (the DebugFeatureView in the layout), open the log viewers and hide the tool.
 */
public class DebugToolDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView mCloseBtn;
    private CheckBox mEnableLogCb;
    private Spinner mDStoreEnvSpinner;
    private Spinner mLCXEnvSpinner;
    /**
     * These two indexes hold the applied spinner positions; each listener compares against its
     * index, so a selection equal to it writes nothing and raises no exit alert.
     */
    private int mDStoreEnvSelection;
    private int mLCXEnvSelection;
    private Button mViewAdLogBtn;
    private Button mViewBaseLogBtn;
    private Button mUploadLogBtn;
    private Button mHideDebugToolBtn;
    /**
     * Last opened log dialog; each log button press replaces it with a new instance, and only this
     * one receives configuration changes.
     */
    private DebugLogDialog mDebugLogDialog;
    private DebugFeatureView mFeatureView;

    /**
     * Index 0 means no override and is stored as null; any other index stores its string, e.g.
     * position 2 stores "sandbox".
     */
    private final String[] dStoreEnvArray = {"unselected", "prod", "sandbox"};
    /**
     * Positions must line up with the SDK spinner adapter built in initViews, because the listener
     * maps a position straight to this array.
     */
    private final String[] lcxEnvArray = {"unselected", "prod", "sandbox", "test", "staging"};

    public DebugToolDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCSDKTransparentDialog"));

        mContext = context;
        initViews(context);
        setListeners();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The size depends on the current orientation; see setSize.
        setSize(context, context.getResources().getConfiguration());
    }

    /**
     * Resolves a view id by name through FCResources with the dialog's context.
     */
    private int getId(String name) {
        return FCResources.getInstance(mContext).getId(name);
    }

    private void initViews(Context context) {

        setContentView(FCResources.getInstance( context).getLayoutId("fcsdk_debug_tool_setting"));
        mCloseBtn = findViewById(getId("fcsdk_debug_tool_close_image"));
        mEnableLogCb = findViewById(getId("fcsdk_debug_enable_log_cb"));
        mDStoreEnvSpinner = findViewById(getId("fcsdk_debug_tool_fcstore_env"));
        mLCXEnvSpinner = findViewById(getId("fcsdk_debug_tool_fc_env"));
        mViewAdLogBtn = findViewById(getId("fcsdk_debug_tool_view_ad_log_btn"));
        mViewBaseLogBtn = findViewById(getId("fcsdk_debug_tool_view_base_log_btn"));
        mUploadLogBtn = findViewById(getId("fcsdk_debug_tool_upload_log"));
        mHideDebugToolBtn = findViewById(getId("fcsdk_debug_tool_hide_btn"));
        mFeatureView = findViewById(getId("fcsdk_debug_tool_feature_view"));

        // Each spinner gets its own adapter filled in array order, which the position-to-string
        // mapping in the listeners relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String item : dStoreEnvArray) {
            adapter.add(item);
        }
        mDStoreEnvSpinner.setAdapter(adapter);

        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String item : lcxEnvArray) {
            adapter.add(item);
        }
        mLCXEnvSpinner.setAdapter(adapter);
    }

    private void setListeners() {
        mCloseBtn.setOnClickListener(this);
        mViewAdLogBtn.setOnClickListener(this);
        mViewBaseLogBtn.setOnClickListener(this);
        mUploadLogBtn.setOnClickListener(this);
        mHideDebugToolBtn.setOnClickListener(this);

        mEnableLogCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The log file is written only while the debug log is on.
                CommonCapabilities.getInstance().setDebugLog(isChecked);
                LocalStorage.writeBoolean("fc_debug_tool", "DebugLogEnabled", isChecked);
                // Checking opens the file writer with the dialog's context, and unchecking closes
                // it.
                if (isChecked) {
                    FCLog.initWriter(mContext);
                } else {
                    FCLog.closeWriter();
                }
            }
        });
        // Runs after the listener is attached. If the stored state differs from the checkbox
        // default, the listener fires and writes that same state back.
        mEnableLogCb.setChecked(CommonCapabilities.getInstance().isDebugLog());

        mDStoreEnvSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mDStoreEnvSelection != position) {
                    mDStoreEnvSelection = position;
                    // The same keys DebugTool.toggleDebugMode clears and Capabilities reads at start.
                    String env = position == 0 ? null : dStoreEnvArray[position];
                    CommonCapabilities.getInstance().setDebugStoreEnv(env);
                    LocalStorage.writeString("fc_debug_tool", "DebugStoreEnv", env);
                    // The sandbox flag comes from the same choice, so both "prod" and "unselected"
                    // clear it.
                    boolean isStoreSandBox = "sandbox".equals(env);
                    CommonCapabilities.getInstance().setStoreSandBox(isStoreSandBox);
                    LocalStorage.writeBoolean("fc_debug_tool", "DebugStoreSandBox", isStoreSandBox);
                    // Because the alert cannot be cancelled, its OK button, which exits the app,
                    // is the only way past it.
                    alertExitApp();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // Restores the saved store environment, where an empty or unmatched value leaves index 0.
        // The index is set before setSelection, so the listener sees no change and neither writes
        // nor raises the alert.
        mDStoreEnvSelection = 0;
        String debugEnv = LocalStorage.readString("fc_debug_tool", "DebugStoreEnv");
        if (!TextUtils.isEmpty(debugEnv)) {
            // Starts at 1 because index 0 is the unset entry.
            for (int i = 1; i < dStoreEnvArray.length; i++) {
                if (dStoreEnvArray[i].equals(debugEnv)) {
                    mDStoreEnvSelection = i;
                    break;
                }
            }
        }
        mDStoreEnvSpinner.setSelection(mDStoreEnvSelection);

        mLCXEnvSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mLCXEnvSelection != position) {
                    mLCXEnvSelection = position;
                    String env = position == 0 ? null : lcxEnvArray[position];
                    CommonCapabilities.getInstance().setDebugEnv(env);
                    LocalStorage.writeString("fc_debug_tool", "DebugFCEnv", env);
                    alertExitApp();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // Same pattern as the store spinner: the index is set first, so the restoring setSelection
        // call is a no-op for the listener.
        mLCXEnvSelection = 0;
        // The SDK environment is read from CommonCapabilities, while the store environment comes
        // from LocalStorage.
        debugEnv = CommonCapabilities.getInstance().getDebugEnv();
        if (!TextUtils.isEmpty(debugEnv)) {
            for (int i = 1; i < lcxEnvArray.length; i++) {
                if (lcxEnvArray[i].equals(debugEnv)) {
                    mLCXEnvSelection = i;
                    break;
                }
            }
        }
        mLCXEnvSpinner.setSelection(mLCXEnvSelection);
    }

    private void alertExitApp() {
        // Uses the light device-default theme, with the message text taken from FCResources.
        final AlertDialog alertDialog = new AlertDialog.Builder(
                mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
        )
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the dialog was built with a context that is not an activity, null
                        // is passed to AppUtil.exitApp.
                        final Activity activity =
                                mContext instanceof Activity ? (Activity) mContext : null;
                        AppUtil.exitApp(activity);
                    }
                })
                .setMessage(FCResources.getInstance(mContext).getString("fcsdk_debug_tool_env_changed_alert"))
                .create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Reached from DebugMenuView; resizes this window and forwards the change to the last opened
     * log dialog.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        setSize(activity, newConfig);
        if (mDebugLogDialog != null) {
            mDebugLogDialog.onConfigurationChanged(activity, newConfig);
        }
    }

    /**
     * Portrait uses 80% of the display width and 50% of its height, any other orientation 60% and
     * 80%. For example, a 1080 x 2340 portrait display gives 864 x 1170, and the int cast
     * truncates fractions.
     */
    private void setSize(Context context, Configuration newConfig) {
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int mScreenWidth = displayMetrics.widthPixels;
        int mScreenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = (int) (mScreenWidth * 0.8);
            lp.height = (int) (mScreenHeight * 0.5);
        } else {
            lp.width = (int) (mScreenWidth * 0.6);
            lp.height = (int) (mScreenHeight * 0.8);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * A new log dialog is built on every press, so each one rereads the log file.
     */
    private void showLogDialog(Context context, int logType) {
        mDebugLogDialog = new DebugLogDialog(context,logType);
        mDebugLogDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mCloseBtn.getId()) {
            // The flows chosen in the view apply from the next start (DebugTool.showDebugTool).
            LocalStorage.writeString("fc_debug_tool", "DebugFeatureData", mFeatureView.featureData.toString());
            // The flag is true only when featureData's length is above zero.
            LocalStorage.writeBoolean("fc_debug_tool", "DebugFeatureEnabled", mFeatureView.featureData.length() > 0);
            dismiss();
        } else if (v.getId() == mViewAdLogBtn.getId()) {
            showLogDialog(mContext, DebugLogDialog.LOG_TYPE_AD);
        } else if (v.getId() == mViewBaseLogBtn.getId()) {
            showLogDialog(mContext, DebugLogDialog.LOG_TYPE_BASE);
        } else if (v.getId() != mUploadLogBtn.getId() && v.getId() == mHideDebugToolBtn.getId()) {
            // Dismisses this dialog first, then turns debug mode off through DebugTool.
            dismiss();
            // Debug mode is turned off only when the context is an activity; otherwise the dialog
            // just closes.
            if (mContext instanceof Activity) {
                DebugTool.toggleDebugMode((Activity) mContext, false);
            }
        }
    }
}
