/*
 * Hosts the Unity player as the main activity. onCreate initialises FCSDK and platform helpers,
 * lays a region- and language-specific logo view over the Unity player and binds a screen-record
 * service. Unity later calls RemoveLoadingLogo. On PC-style platforms this removes the logo at
 * once; elsewhere it runs a chain of permission checks first, and then tells the PlatformTool
 * object to replay its splash animation. Lifecycle, intent, activity-result and permission
 * callbacks are forwarded to FCSDK and helper classes. A static activity reference set in onCreate
 * backs the static getters and setLoadingTxt.
 */
package com.solbenor.plugins.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.screenrecord.ScreenRecordService;
import com.screenrecord.ScreenUtil;
import com.screenrecord.utils.CommonUtil;
import com.unity3d.player.UnityPlayer;
import com.solbenor.plugins.GoogleAchievements;
import com.solbenor.plugins.Msg.IMsgCallback;
import com.solbenor.plugins.Msg.MsgTool;
import com.solbenor.plugins.MyInputMapProvider;
import com.solbenor.plugins.PermissionUtil;
import com.solbenor.plugins.PlatformTool;
import com.solbenor.plugins.UpdateTool;
import com.solbenor.unity_android_plugin.R;

public class GameActivity extends UnityPlayerActivity {

    static final String TAG = "GameActivity";
    final static boolean CHECK_UPDATE = false;
    public static final int BUNDLE_TYPE_INAPP = 0;
    public static final int BUNDLE_TYPE_SUBS = 1;

    View logoView;

    /**
     * Set to the newest instance at the very start of onCreate; the static getters and
     * setLoadingTxt read it, so they depend on onCreate having run.
     */
    private static Activity activity;

    /**
     * Caches filled lazily by getAndroidId and getDeviceIdx; null or empty means not yet fetched.
     */
    static String androidId = "";
    static String deviceId = "";
    static String affCode = "";


    private ServiceConnection mServiceConnection;

    /**
     * Created once per activity and reused if onCreate registers it again; it is cleared from the
     * input-mapping client in onDestroy.
     */
    private MyInputMapProvider myInputMapProvider = null;

    static String storeType = "";

    public static Activity activity() {
        return activity;
    }



    /**
     * The logo name argument is not used. On ARC or Play Games PC, permission prompts are skipped
     * entirely. Elsewhere the start dialog must report success before the permission chain runs,
     * so without that callback the logo stays in place.
     */
    public void RemoveLoadingLogo(final String logoName) {
        if (isArcOnPc() || isAndroidOnPC()){
            runOnUiThread(new Runnable() {
                public void run() {
                    RemoveLogoView();
                    UnityPlayer.UnitySendMessage("PlatformTool", "ReplaySplashAni", "");
                }
            });
        } else{
            PermissionUtil.ShowStartCheckPermissionDialog(activity, new PermissionUtil.ICheckPermissionHandler() {
                public void OnSucc() {
                    RemoveLoadingLogoAndCheckPermission();
                }
            });
        }

    }

    /**
     * Runs on the UI thread, and each step continues only from its success callback. After the
     * general check, packs whose region is neither Global nor Taiwan also go through the voice
     * check. The LCM_A_TW store then adds camera and read-phone checks. Every path that succeeds
     * ends by removing the logo and sending ReplaySplashAni.
     */
    public void RemoveLoadingLogoAndCheckPermission() {
        runOnUiThread(new Runnable() {
            public void run() {

                PermissionUtil.startPermissionCheck(new PermissionUtil.ICheckPermissionHandler() {
                    public void OnSucc() {
                        if (isMuteAudioByArea()){
                            String storeType = PlatformTool.getInstance().GetStoreType();
                            Log.i("Unity", "storeType : " + storeType);
                            Log.d(TAG, "Remove loading view");
                            RemoveLogoView();
                            UnityPlayer.UnitySendMessage("PlatformTool", "ReplaySplashAni", "");

                        }else{
                            PermissionUtil.checkVoicePermission(new PermissionUtil.ICheckPermissionHandler() {
                                public void OnSucc() {
                                    String storeType = PlatformTool.getInstance().GetStoreType();
                                    Log.i("Unity", "storeType : " + storeType);

                                    if (storeType.equals("LCM_A_TW")) {
                                        PermissionUtil.checkCameraPermission(new PermissionUtil.ICheckPermissionHandler() {
                                            public void OnSucc() {
                                                PermissionUtil.checkReadPhonePermission(new PermissionUtil.ICheckPermissionHandler() {
                                                    public void OnSucc() {
                                                        Log.d(TAG, "Remove loading view");
                                                        RemoveLogoView();
                                                        UnityPlayer.UnitySendMessage("PlatformTool", "ReplaySplashAni", "");
                                                    }
                                                });
                                            }
                                        });

                                    } else {
                                        Log.d(TAG, "Remove loading view");
                                        RemoveLogoView();
                                        UnityPlayer.UnitySendMessage("PlatformTool", "ReplaySplashAni", "");
                                    }
                                }
                            });
                        }
                    }
                });
            }

        });
    }
    TextView loadingTxt;
    View checkNewView;
    @Override
    public void onCreate (Bundle bundle)
    {
        // Assigned before InitLang, CheckDownloadObb and super.onCreate so the static accessor
        // already returns this instance while they run.
        activity = this;

        PermissionUtil.InitLang(this);
        PlatformTool.getInstance().CheckDownloadObb();

        super.onCreate(bundle);
        PlatformTool.getInstance().SetFrameRate(140);
        FCSDK.initAndSignIn(this,PlatformTool.getInstance().GetLCXEventHandler());

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onCreate From Android");
                PlatformTool.getInstance().SetWindowLayoutParams(activity);
                createLogoView();
                PlatformTool.getInstance().SetAndroidCountry();
                startScreenRecordService();
            }
        };
        // Run directly on the current thread rather than posted, so the window setup, logo overlay
        // and service binding are done before onCreate continues.
        runnable.run();

        // Input mapping for Android running on PC
        if (isAndroidOnPCPlatform()) {
            // Reuses an existing provider rather than creating a new one.
            if (myInputMapProvider == null) {
                myInputMapProvider = new MyInputMapProvider();
            }
            Input.getInputMappingClient(this).setInputMappingProvider(myInputMapProvider);
        }
    }

    /**
     * Replaces the Unity view with the start_loading layout, then registers the update message
     * handlers before starting the update check, so messages sent during CheckUpdate already find
     * them. SET_UPDATE_FINISH later brings the Unity view back through StartUnity.
     */
    private void PauseUnityCheckNew() {
        LayoutInflater inflater = LayoutInflater.from(this);
        checkNewView = inflater.inflate(R.layout.start_loading, null);

        setContentView(checkNewView);
        Log.d(TAG, "Pause Unity");
        BindUIAndEvent();
        UpdateTool.instance().Init(this);
        UpdateTool.instance().CheckUpdate();
    }

    private void BindUIAndEvent() {

        loadingTxt = findViewById(R.id.tv_start_loading);
        // The payload must be non-null, since its toString supplies the displayed text.
        MsgTool.RegHandler("UPDATE_LOADING_TXT", new IMsgCallback() {
            @Override
            public void callback(Object data) {
                setLoadingTxt(data.toString());
            }
        });
        // The payload is ignored; any send of this name switches back to Unity.
        MsgTool.RegHandler("SET_UPDATE_FINISH", new IMsgCallback() {
            @Override
            public void callback(Object data) {
                StartUnity();
            }
        });
    }

    /**
     * Clearing logoView after removal turns later calls into no-ops, so every permission path can
     * call this safely.
     */
    private void RemoveLogoView() {
        if (logoView != null && mUnityPlayer != null) {
            mUnityPlayer.removeView(logoView);
            logoView = null;
        }
    }

    /**
     * Posted to the UI thread because message handlers can invoke it from any thread. It restores
     * the Unity player as content, drops the update layout reference and lays a fresh logo over
     * the player.
     */
    private void StartUnity() {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Start Unity");
                setContentView(mUnityPlayer);
                mUnityPlayer.requestFocus();
                checkNewView = null;
                createLogoView();
            }
        });
    }

    /**
     * The packRegion metadata picks the layout. For Global, the GetLang value selects a language
     * layout, and -1 or any unlisted value falls back to the global default; e.g. Global with
     * GetLang 5 inflates start_loading_global_default. Taiwan and Korean have fixed layouts, and
     * any other region gets start_loading, which is the only branch that also looks up loadingTxt.
     * The chosen view is added on top of the Unity player.
     */
    private void createLogoView() {
        LayoutInflater inflater = LayoutInflater.from(this);

        String packRegion = PlatformTool.getInstance().GetMetaData("packRegion", this);
        if (packRegion.equals("Global")) {
            int lang = PlatformTool.getInstance().GetLang();
            if (lang == -1)
                logoView = inflater.inflate(R.layout.start_loading_global_default, null);
            else if (lang == 0)
                logoView = inflater.inflate(R.layout.start_loading_global_chinese, null);
            else if (lang == 2)
                logoView = inflater.inflate(R.layout.start_loading_global_english, null);
            else if (lang == 3)
                logoView = inflater.inflate(R.layout.start_loading_global_thai, null);
            else if (lang == 6)
                logoView = inflater.inflate(R.layout.start_loading_global_french, null);
            else if (lang == 7)
                logoView = inflater.inflate(R.layout.start_loading_global_spanish, null);
            else if (lang == 8)
                logoView = inflater.inflate(R.layout.start_loading_global_portugal, null);
            else if (lang == 9)
                logoView = inflater.inflate(R.layout.start_loading_global_indonesian, null);
            else
                logoView = inflater.inflate(R.layout.start_loading_global_default, null);
        } else if (packRegion.equals("Taiwan")) {
            logoView = inflater.inflate(R.layout.start_loading_tw, null);
        } else if (packRegion.equals("Korean")) {
            logoView = inflater.inflate(R.layout.start_loading_korea, null);
        } else {
            logoView = inflater.inflate(R.layout.start_loading, null);
            loadingTxt = findViewById(R.id.tv_start_loading);
        }
        mUnityPlayer.addView(logoView);
    }

    /**
     * Fetched on first use and cached; a null or empty result is fetched again on the next call.
     * Requires the static activity to be set.
     */
    public static String getAndroidId() {
        if (androidId == null || androidId.equals("")) {
            androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Reads ANDROID_ID through the application context's resolver, cached in the same way as
     * getAndroidId.
     */
    public static String getDeviceIdx()  {
        if (deviceId == null || deviceId.equals("")) {
            deviceId = Settings.Secure.getString( activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * FCSDK sees the intent before the base activity does.
     */
    public void onNewIntent  (Intent intent)
    {

        FCSDK.onNewIntent(this,intent);
        super.onNewIntent(intent);
    }

    public void onDestory ()
    {
        FCSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onDestroy ()
    {
        // FCSDK is shut down first; the input-mapping provider registered in onCreate on PC
        // platforms is cleared after super.onDestroy.
        FCSDK.onDestroy(this);
        Log.d(TAG, "onDestroy Form Android");
        super.onDestroy();
        if (isAndroidOnPCPlatform()) {
            Input.getInputMappingClient(this).clearInputMappingProvider();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config){
        Log.d("VivoUtility", "GameActivity-->onConfigurationChanged");
        super.onConfigurationChanged(config);
        FCSDK.onConfigurationChanged(this, config);
    }


    @Override
    public void onPause ()
    {
        super.onPause();
        FCSDK.onPause(this);
    }
    @Override
    public void onStart ()
    {
        super.onStart();
        // Reports focus as gained on every start; onStop reports it lost before FCSDK and the base
        // class stop. These calls do not depend on real window focus events.
        onWindowFocusChanged(true);

    }

    @Override
    public void onResume ()
    {
        super.onResume();
        FCSDK.onResume(this);
        Log.i("Unity", "OnResume .....");
        PlatformTool.getInstance().SetFromURLData();
    }

    @Override
    public void onRestart ()
    {
        super.onRestart();
    }
    @Override
    public  void	onStop()
    {
        onWindowFocusChanged(false);
        FCSDK.onStop(this);
        super.onStop();
    }
    /**
     * BIND_AUTO_CREATE creates the service if needed. Once it connects, ScreenUtil holds the
     * service, which StartRecord and StopRecord rely on. Nothing is cleared on disconnect.
     */
    private void startScreenRecordService() {
        CommonUtil.init(GameActivity.activity);
        mServiceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                ScreenRecordService recordService = ((ScreenRecordService.RecordBinder) service).getRecordService();
                ScreenUtil.setScreenService(recordService);
            }
        };
        bindService(new Intent(this,
                ScreenRecordService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The same code starts the screen-capture request and identifies its result in
     * onScreenRecordActivityResult.
     */
    private int REQUEST_CODE = 0x0001;

    public boolean isArcOnPc(){
        PackageManager packageManager = getPackageManager();
        return packageManager.hasSystemFeature("org.chromium.arc");
    }

    public boolean isAndroidOnPC() {
       return  getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * True for Global and Taiwan packs, which skip the voice permission check in
     * RemoveLoadingLogoAndCheckPermission.
     */
    public boolean isMuteAudioByArea() {
        String packRegion = PlatformTool.getInstance().GetMetaData("packRegion", this);
        return packRegion.equals("Global") || packRegion.equals("Taiwan");
    }

    public boolean isAndroidOnPCPlatform() {
        return isAndroidOnPC() || isArcOnPc();
    }

    public void StartRecord(){
        System.out.println("\u8c03\u7528\u6210\u529f~~~~~  StartRecord");
        // The capture consent result returns through onActivityResult with REQUEST_CODE.
        ScreenUtil.startScreenRecord(this, REQUEST_CODE);
    }

    public void StopRecord(){
        System.out.println("\u8c03\u7528\u6210\u529f~~~~~  StopRecord");
        ScreenUtil.stopScreenRecord(this);
    }

    /**
     * PermissionUtil sees every result first. Code 9900 completes Google sign-in. An
     * achievements-UI result with resultCode 10001 logs out. Everything else goes to FCSDK.
     * Screen-record handling then runs for every code; e.g. requestCode 1 with RESULT_OK reaches
     * FCSDK, then ScreenUtil.setUpData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionUtil.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "xxxxxxxxxxxxxxx  onActivityResult  requestCode = "+ requestCode + "   xxx  resultCode = " + resultCode);
        final int RC_GOOGLE_SIGN_IN_PGS = 9900;
        if(requestCode==RC_GOOGLE_SIGN_IN_PGS){
            Log.i(TAG, "--------------------------------------onActivityResult  requestCode == 9900");
            GoogleAchievements.onActivityResultConnected(this, data);
            Log.i(TAG, "--------------------------------------onActivityResult  GooglePGSSignInSuccess");
        }else if(requestCode==GoogleAchievements.RC_ACHIEVEMENTS_UI && resultCode == 10001){
            Log.i(TAG, "--------------------------------------onActivityResult  GooglePGSSignOut");
            GoogleAchievements.googleLogout(this);
        }
        else{
            FCSDK.onActivityResult(this,requestCode, resultCode,data);
        }
        onScreenRecordActivityResult(requestCode, resultCode, data);

    }

    /**
     * Other request codes are ignored. On RESULT_OK the projection data goes to ScreenUtil, and
     * failures are only printed. Any other result tells Unity OnScreenRecordStop with "1".
     */
    private void onScreenRecordActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ScreenUtil.setUpData(resultCode, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.i("Unity", "\u653e\u5f03\u5f55\u5c4f\uff01\uff01");
                UnityPlayer.UnitySendMessage("PlatformTool", "OnScreenRecordStop", "1");
                return;
            }
        }
    }

    /**
     * FCSDK sees the results before the base activity, and PermissionUtil sees them last, so its
     * handlers run after both.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FCSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Posted to the UI thread because SendMsg runs handlers on the sender's thread. Does nothing
     * if no activity is set or loadingTxt has not been bound.
     */
    public void setLoadingTxt(final String txt) {

        if (activity() == null)
            return;

        activity().runOnUiThread(new Runnable() {
            public void run() {
                if (loadingTxt != null) {
                    loadingTxt.setText(txt);
                }
            }
        });

    }
}
