package com.obtarel.lcx.sdk.internal.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.LCXAnnouncement;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXInitializer;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUpdater;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.OAIDHelper;
import com.obtarel.lcx.sdk.common.utils.UnderageHelper;
import com.obtarel.lcx.sdk.internal.common.utils.KeyStoreManager;
import com.obtarel.lcx.sdk.internal.core.extras.agreement.AgreementProvider;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.DebugTool;
import com.obtarel.lcx.sdk.internal.core.extras.government.google.CheckUnderageDialog;
import com.obtarel.lcx.sdk.internal.core.extras.government.google.DataCollectingConfirmDialog;
import com.obtarel.lcx.sdk.internal.core.extras.government.jp.MinorityHelper;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskControlProvider;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PostAnnouncementEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgeLimitModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AnnouncementModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.EnvironmentEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.OAIDConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.UpdateModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreType;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.io.File;
import java.util.List;

/**
 * Drives SDK start-up as a chain of async steps: config, environment, module config, then
 * agreement and underage checks, then plugins. Every failure ends the chain through onInitComplete
 * with an error, except a declined data-collection consent, which exits the app instead.
 */
public class SDKInternal {

    private final Activity activity;

    private boolean isOnlyInitialize;

    private AnnouncementModuleEntity announcementEntity;
    private UpdateModuleEntity updateEntity;
    /**
     * Static, so it outlives this instance and is shared by all of them. It stays null until
     * initPlugins has run with a module config.
     */
    private static AgeLimitModuleEntity ageLimitEntity;

    public SDKInternal(Activity activity) {
        this.activity = activity;
    }

    /**
     * When isOnlyInitialize is true, the agreement and underage dialogs are skipped and plugins
     * start straight after the module config arrives.
     */
    public void init(boolean isOnlyInitialize) {
        this.isOnlyInitialize = isOnlyInitialize;
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.LCX_INIT);

        // Must succeed before anything else, because the later steps read CommonCapabilities. A
        // failure is reported as a missing config and stops init.
        try {
            // Setup initial common capabilities.
            Capabilities.getInstance().init(activity); // throwable
        } catch (final Exception e) {
            LCXLog.e("SDK init failed: lcx config not found.");
            onInitComplete(new LCXErrorImpl(LCXErrorCode.INITIALIZATION_ERROR_CONFIG_NOT_EXIST, e.getMessage()), null);
            return;
        }

        // Init KeyStore Manager.
        initKeyStoreManager();
        // Check debug tool's state and update it.
        checkDebugToolState();
        // Fetch and update environment variables.
        initEnvironment();
    }

    /**
     * Sandbox and server app id are set before initModules is called, so the module config fetch
     * runs after both are updated.
     */
    private void initEnvironment() {
        LCXLog.i("Fetching SDK environment.");
        WebDataStore.getInstance().getEnvironment(new FunctionalCallback2<LCXError, EnvironmentEntity>() {
            @Override
            public void onComplete(LCXError error, EnvironmentEntity environment) {
                if (error != null) {
                    LCXLog.e("Fetching environment failed: " + error);
                    onInitComplete(error, null);
                    return;
                }

                // Sandbox is the inverse of the server's prod flag: a non-prod environment turns
                // sandbox on.
                CommonCapabilities cap = CommonCapabilities.getInstance();
                // Update sandbox disposition.
                cap.setSandbox(!environment.isProd());
                // Update server-appId.
                cap.setServerAppId(environment.getApplicationId());

                // Update OAID certificate file.
                updateOAIDCert(activity);

                // Fetch server config and init modules.
                initModules(activity);
            }
        });
    }

    /**
     * The module config error branch reports and stops. Past it, moduleConfig is passed on to
     * every later step.
     */
    private void initModules(final Activity activity) {
        LCXLog.i("Init SDK modules.");
        WebDataStore.getInstance().getModuleConfig(activity, new FunctionalCallback2<LCXError, ModuleConfigEntity>() {
            @Override
            public void onComplete(LCXError lcxError, final ModuleConfigEntity moduleConfig) {
                if (lcxError != null) {
                    LCXLog.e("Fetching module config failed: " + lcxError);
                    onInitComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Module config fetched: " + JsonUtil.toJSONString(moduleConfig));

                if (isOnlyInitialize) { // programmatically initialize
                    initPlugins(activity, moduleConfig);
                    return;
                }

                // Debug tool, government usage and agreement need to be shown in UI.
                // Therefore,
                // SDK initialization is divided into two phases,
                // and modules involved with UI will be launched in the first phase,
                // such as Debug Tool, User Agreement and Google Confirm/Declare.

                // Check the agreement first.
                AgreementProvider.getInstance().check(activity, moduleConfig.getAgreement(), new AgreementProvider.CheckAgreementListener() {
                    @Override
                    public void onChecked(LCXError error) {
                        if (error != null) {
                            onInitComplete(error, null);
                            return;
                        }

                        // Show confirm dialog if Google store and collection is allowed.
                        boolean needToCheck = needToCheckUnderageStatus(moduleConfig);

                        // Only reached for the Google store with collection enabled and no stored
                        // status. Once a status is saved, later launches go straight to
                        // initPlugins.
                        if (needToCheck) { // check if underage
                            checkUserUnderageStatus(activity, moduleConfig);

                        } else { // no need to check
                            initPlugins(activity, moduleConfig);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs once per successful chain, either programmatically or after the UI checks. It marks the
     * SDK initialized before the success callback, so the callback already sees that state.
     */
    private void initPlugins(final Activity activity, final ModuleConfigEntity moduleConfig) {
        LCXLog.i("Init SDK plugins.");
        // Preheat
        OAIDHelper.init(activity);
        AppUtil.getOAId(activity);
        Capabilities.getInstance().initDeviceInfo();

        // Init Risk Control
        RiskControlProvider.getInstance().initAntiFraud(activity);

        // Init modules
        if (moduleConfig != null) {
            // The entities kept here feed checkPreSignInAnnouncement, checkUpdate and
            // getAgeLimitEntity. Until this runs, those return false or null.
            this.announcementEntity = moduleConfig.getAnnouncement();
            this.updateEntity = moduleConfig.getUpdate();
            ageLimitEntity = moduleConfig.getAgeLimit();
            MinorityHelper.setMinorityEntityList(moduleConfig.getMinorityText());
            CustomerServiceProvider.getInstance().init(moduleConfig.getCs());
            DataContainer.getInstance().setWalletEnabled(moduleConfig.isWalletEnabled());
            DataContainer.getInstance().setNativeGovUI(moduleConfig.isNativeGovUI());
        }

        // Init plugin and wait for the response
        PluginDataStore.getInstance().init(activity, moduleConfig, new PushInterface.PushListener() {
            @Override
            public void onMessageReceived(String from, String message, String extras) {
                LCXLog.i("Received message from " + from + ": " + message + " extras:" + extras);
                SDKCallbackHandler.getInstance().onRemoteMessage(message, extras);
            }

            @Override
            public void onDeletedMessages() {

            }

            @Override
            public void onMessageSent(String msgId) {

            }

            @Override
            public void onSendError(String msgId, String error) {

            }

            @Override
            public void onDeviceTokenRefresh(String deviceToken) {
                LCXLog.i("Push device token refreshed.");
                DataContainer.getInstance().setDeviceToken(deviceToken);
            }
        });
        // Called right after PluginDataStore.init, on the same activity.
        PluginDataStore.getInstance().onCreate(activity);

        // Mark init status
        DataContainer.getInstance().setSDKInitialized(true);

        // Return initializer
        LCXInitializer initializer = new LCXInitializer(isOnlyInitialize);
        // A null error with a non-null initializer is the only success result.
        onInitComplete(null, initializer);
    }

    /**
     * Single exit for both success and failure. Failures pass a null initializer.
     */
    private void onInitComplete(LCXError error, LCXInitializer initializer) {
        SDKCallbackHandler.getInstance().onInitComplete(error, initializer);
    }

    /**
     * Fetch errors and a missing announcement are only logged. No callback is made in either case.
     */
    public void checkPostSignInAnnouncement() {
        WebDataStore.getInstance().getPostAnnouncement(new FunctionalCallback2<LCXError, PostAnnouncementEntity>() {
            @Override
            public void onComplete(LCXError error, PostAnnouncementEntity entity) {
                if (error != null) {
                    LCXLog.w("Fetching post sign-in announcement failed: " + error);
                    return;
                }

                if (entity == null || entity.getAnnouncement() == null) {
                    LCXLog.i("Post sign-in announcement not found.");
                    return;
                }

                LCXAnnouncement lcxAnnouncement = new LCXAnnouncement();
                lcxAnnouncement.setTitle(entity.getAnnouncement().getTitle());
                lcxAnnouncement.setContent(entity.getAnnouncement().getContent());
                lcxAnnouncement.setCanSkip(entity.isCanSkip());
                lcxAnnouncement.setPreAnnouncement(false);

                SDKCallbackHandler.getInstance().onAnnouncement(lcxAnnouncement);
            }
        });
    }

    /**
     * Returns true only if a callback was sent. A false result also covers the case where
     * initPlugins has not run yet.
     */
    public boolean checkPreSignInAnnouncement() {
        if (announcementEntity == null) {
            LCXLog.i("Pre sign-in announcement not found.");
            return false;
        }

        LCXLog.i("Pre sign-in announcement exists.");
        LCXAnnouncement lcxAnnouncement = new LCXAnnouncement();
        lcxAnnouncement.setTitle(announcementEntity.getTitle());
        lcxAnnouncement.setContent(announcementEntity.getContent());
        lcxAnnouncement.setCanSkip(announcementEntity.getCanSkip());
        lcxAnnouncement.setPreAnnouncement(true);

        SDKCallbackHandler.getInstance().onAnnouncement(lcxAnnouncement);
        return true;
    }

    /**
     * Same contract as checkPreSignInAnnouncement: true means onUpdate was called.
     */
    public boolean checkUpdate() {
        if (updateEntity == null) {
            LCXLog.i("Updates not found.");
            return false;
        }

        LCXLog.i("Update exists.");
        LCXUpdater lcxUpdater = new LCXUpdater(activity, updateEntity.getDownloadUrl(), updateEntity.getUrlType(),
                updateEntity.getMd5(), updateEntity.getDescription(), updateEntity.isCanSkip());

        SDKCallbackHandler.getInstance().onUpdate(lcxUpdater);
        return true;
    }

    /**
     * A stored store type signs in directly. Otherwise it signs in automatically only when exactly
     * one non-guest store type is offered, for example [GUEST, GOOGLE] gives GOOGLE.
     */
    public void lifecycleSignIn() {
        String storeType = LocalDataStore.getInstance().getStoreType();

        if (!TextUtils.isEmpty(storeType)) {
            ServiceContainer.getInstance().getAuthService().signIn(activity, storeType);

        } else {
            LCXSDK.getSignInStoreTypes(new LCXSDK.GetSignInStoreTypesCallback() {
                @Override
                public void onComplete(LCXError lcxError, List<SignInStoreType> signInStoreTypes) {
                    if (lcxError == null) {
                        if (signInStoreTypes != null) {
                            // This removes GUEST from the list handed to the callback, so the size
                            // check counts only non-guest types.
                            signInStoreTypes.remove(SignInStoreType.GUEST);

                            // Zero or several non-guest types cause no sign-in, and nothing is
                            // reported.
                            if (signInStoreTypes.size() == 1) {
                                String storeType = signInStoreTypes.get(0).getDetail();
                                ServiceContainer.getInstance().getAuthService().signIn(activity, storeType);
                            }
                        }

                    } else {
                        LCXLog.e("Get sign in store types failed: " + lcxError);
                    }
                }
            });
        }
    }

    /**
     * All three must hold: the config is non-null with Google collection on, the store type
     * matches GOOGLE ignoring case, and the stored status is unknown.
     */
    private boolean needToCheckUnderageStatus(ModuleConfigEntity entity) {
        boolean result = false;
        if (entity != null && entity.isGoogleCollection()) {
            String storeType = CommonCapabilities.getInstance().getStoreType();

            if (StoreType.GOOGLE.getTypeName().equalsIgnoreCase(storeType)) {
                result = UnderageHelper.UNDERAGE_STATUS_UNKNOWN == UnderageHelper.getUnderageStatus(activity);
            }
        }
        return result;
    }

    /**
     * The dialogs are non-blocking. show() returns at once, so the *_INIT events are logged when a
     * dialog appears, before the user answers.
     */
    private void checkUserUnderageStatus(final Activity activity, final ModuleConfigEntity moduleConfig) {
        LCXLog.i("Checking if user is under-aged");
        new CheckUnderageDialog(activity, new CheckUnderageDialog.Listener() {
            @Override
            public void onChecked(boolean underage) {
                if (underage) {
                    LCXLog.i("The user is under-aged.");
                    PluginDataStore.getInstance().logRestrictedEvent(LogEvent.ADULTS_NO);
                    // Underage users must also consent. Only agreement continues init. Declining
                    // exits the app, and no init callback is ever delivered.
                    new DataCollectingConfirmDialog(activity, new DataCollectingConfirmDialog.Listener() {
                        @Override
                        public void onChecked(boolean agree) {
                            if (agree) {
                                LCXLog.i("User has consented to data collection.");
                                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_AGREE);

                                // Persist data to local
                                UnderageHelper.saveUnderageStatus(activity, true);

                                // Continue to init plugins
                                initPlugins(activity, moduleConfig);

                            } else {
                                LCXLog.i("User has declined data collection.");
                                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_DISAGREE);

                                // Wait a few moments before exit app
                                new Handler(Looper.getMainLooper()) .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs 400 ms after the decline, on the main looper.
                                        AppUtil.exitApp(activity);
                                    }
                                }, 400);
                            }
                        }
                    }).show();

                    PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_INIT);

                } else {
                    LCXLog.d("The user is an adult.");
                    PluginDataStore.getInstance().logRestrictedEvent(LogEvent.ADULTS_YES);

                    // Persist data to local
                    UnderageHelper.saveUnderageStatus(activity, false);

                    // Continue to init plugins
                    initPlugins(activity, moduleConfig);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the age dialog is treated the same as declining data collection: the
                // app exits and init never completes.
                LCXLog.i("User has declined data collection.");
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_DISAGREE);

                // Wait a few moments before exit app
                new Handler(Looper.getMainLooper()) .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.exitApp(activity);
                    }
                }, 400);
            }
        }).show();

        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.ADULTS_INIT);
    }

    /**
     * A failure here is only logged. Init continues without a key pair.
     */
    private void initKeyStoreManager() {
        try {
            KeyStoreManager.getInstance().createKeyPair();
        } catch (Exception e) {
            LCXLog.e("Generating key pair failed: " + e.getMessage());
        }
    }

    /**
     * Fetch the OAID config and download the cert file from remote
     * if the local one is outdated or its checksum does not match.
     */
    private void updateOAIDCert(final Activity activity) {
        // Skip if the OAID SDK is unavailable
        if (!OAIDHelper.sdkAvailable()) {
            return;
        }

        LCXLog.i("Fetching OA-ID config.");
        // This fetch is not awaited. initModules starts right after, so the cert download may
        // still be running while modules and plugins initialize. Its errors never fail init.
        WebDataStore.getInstance().getOAIDConfig(activity, new FunctionalCallback2<LCXError, OAIDConfigEntity>() {
            @Override
            public void onComplete(LCXError lcxError, OAIDConfigEntity oaidConfigEntity) {
                if (lcxError != null) {
                    LCXLog.e("Fetching OA-ID config failed: " + lcxError);
                    return;
                }

                String fileName = oaidConfigEntity.getFileName();

                // An empty file name leaves the local cert untouched.
                if (!TextUtils.isEmpty(fileName)) {
                    File file = OAIDHelper.getCertLocalFile(activity);
                    String url = oaidConfigEntity.getUrl();
                    String md5 = oaidConfigEntity.getMd5();
                    // When the local cert is outdated, it is deleted and downloaded again with no
                    // checksum comparison here.
                    boolean updatable = OAIDHelper.isUpdatable(activity, fileName);

                    if (updatable) {
                        LCXLog.i("Local OA-ID cert needs to be updated.");
                        if (file != null ) {
                            file.delete();
                        }
                        OAIDHelper.downloadCertFile(activity, url, fileName, md5);
                    }
                    else {
                        LCXLog.i("Local OA-ID cert is up to date.");
                        // A cert that is up to date is checked only when the server sends an MD5.
                        // The comparison ignores case, and a mismatch forces a new download.
                        if (file != null && !TextUtils.isEmpty(md5)) {
                            String localMD5 = MD5.fileCheckSum(file.getAbsolutePath());
                            if (!md5.equalsIgnoreCase(localMD5)) {
                                file.delete();
                                OAIDHelper.downloadCertFile(activity, url, fileName, md5);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * In debug mode, local log files are cleared and the debug bar is shown. Outside debug mode,
     * only alliance stores look for a local debug config.
     */
    private void checkDebugToolState() {
        if (CommonCapabilities.getInstance().isDebugMode()) {
            LCXLog.clearFiles(activity, false);

            if (CommonCapabilities.getInstance().isDebugLog()) {
                PluginDataStore.getInstance().setLogEnable(true);
                LCXLog.initWriter(activity);
            }

            // Show debug tool button
            DebugTool.showDebugMenuBar(activity);

        } else if (PluginDataStore.getInstance().isAllianceStore()) {
            // Check local config file for debug tool and show it.
            DebugTool.checkLocalConfig(activity);
        }
    }

    /**
     * Returns null until a module config has been applied by initPlugins.
     */
    public static AgeLimitModuleEntity getAgeLimitEntity() {
        return ageLimitEntity;
    }

}
