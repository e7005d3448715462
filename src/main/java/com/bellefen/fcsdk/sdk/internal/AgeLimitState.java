package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDKAnnouncement;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKInitializer;
import com.bellefen.fcsdk.sdk.FCSDKUpdater;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.OAIDHelper;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgeLimitModuleEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AnnouncementModuleEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.MinorityTextEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.UpdateModuleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Drives SDK start-up as a chain of async steps: config, environment, module config, then
 * agreement and underage checks, then plugins. Every failure ends the chain through onInitComplete
 * with an error, except a declined data-collection consent, which exits the app instead. The
 * steps a debug tool may replace (StartupFlow) are the overridable hooks.
 */
public class AgeLimitState {

    public final Activity activity;

    /**
     * True when init runs for initialization only: the agreement and underage dialogs are then
     * skipped and plugins start straight after the module config arrives.
     */
    public boolean initialized;

    private AnnouncementModuleEntity announcementEntity;
    private UpdateModuleEntity updateEntity;
    /**
     * Static, so it outlives this instance and is shared by all of them. It stays null until
     * startInit has run with a module config.
     */
    public static AgeLimitModuleEntity ageLimitEntity;

    public AgeLimitState(Activity activity) {
        this.activity = activity;
    }

    public void initialize(boolean isOnlyInitialize) {
        checkInit(isOnlyInitialize);
    }

    public void checkInit(boolean isOnlyInitialize) {
        this.initialized = isOnlyInitialize;
        SessionManager.getInstance().initConfig = isOnlyInitialize;
        EventTracker.getInstance().logRestricted(LogEvent.FC_INIT);

        // Must succeed before anything else, because the later steps read CommonCapabilities. A
        // failure is reported as a missing config and stops init.
        try {
            // Setup initial common capabilities.
            Capabilities.getInstance().init(activity); // throwable
        } catch (final Exception e) {
            FCLog.e("SDK init failed: fc config not found.");
            EventHandlerProxy.instance.onInitComplete(new InternalSDKError(FCSDKErrorCode.INITIALIZATION_ERROR_CONFIG_NOT_EXIST, e.getMessage()), null);
            return;
        }
        SessionManager.getInstance().chinaMainland = CommonCapabilities.getInstance().isRegionCN();

        // Init KeyStore Manager.
        initKeyStoreManager();
        // Fetch and update environment variables; ConsentInitCallback goes on with the module
        // config.
        FCLog.i("Fetching SDK environment.");
        RequestDispatcher.getInstance().getEnvironment(new ConsentInitCallback(this));
    }

    /**
     * Runs once per successful chain, either programmatically or after the UI checks. It marks the
     * SDK initialized before the success callback, so the callback already sees that state. A
     * pre-sign-in announcement or an update is offered first; its proceed() reports init complete.
     */
    public static void startInit(AgeLimitState owner, Activity activity, ModuleConfigEntity moduleConfig) {
        FCLog.i("Init SDK plugins.");
        // Preheat
        OAIDHelper.init(activity);
        AppUtil.getOAId(activity);
        Capabilities.getInstance().initDeviceInfo();

        EventTracker eventTracker = EventTracker.getInstance();
        // Init modules
        if (moduleConfig != null) {
            // The entities kept here feed checkPreSignInAnnouncement, checkUpdate and
            // ageLimitEntity. Until this runs, those return false or null.
            owner.announcementEntity = moduleConfig.getAnnouncement();
            owner.updateEntity = moduleConfig.getUpdate();
            ageLimitEntity = moduleConfig.getAgeLimit();
            if (moduleConfig.getMinorityText() != null) {
                for (MinorityTextEntity entity : moduleConfig.getMinorityText()) {
                    if (entity != null && "MINORITY_IDENTIFY".equals(entity.getType())) {
                        MinorityTextHolder.minorityTextEntity = entity;
                    }
                }
            }
            if (moduleConfig.getCs() != null) {
                CsHelper.getInstance().customerServiceUrl = moduleConfig.getCs().getCsUrl();
                CsHelper.getInstance().accountCancellationUrl = moduleConfig.getCs().getAccountCancellationUrl();
            }
            SessionManager.getInstance().walletEnabled = moduleConfig.isWalletEnabled();
            SessionManager.getInstance().newDialogEnabled = moduleConfig.isNativeGovUI();
        }
        eventTracker.moduleConfig = moduleConfig;

        // Init plugins: store or auth and payment, push, share, ad.
        eventTracker.initSdkProviders(activity, moduleConfig == null ? null : moduleConfig.getAuth(),
                moduleConfig == null ? null : moduleConfig.getPayment());
        eventTracker.registerPush(activity, moduleConfig == null ? null : moduleConfig.getPush(), new PushCallback());
        if (moduleConfig != null && moduleConfig.getShare() != null) {
            for (ModuleEntity share : moduleConfig.getShare()) {
                eventTracker.shareFactory.getProvider(activity, share.getType());
            }
        }
        if (moduleConfig != null && moduleConfig.getAd() != null && !moduleConfig.getAd().isEmpty()) {
            List<String> adTypes = new ArrayList<>();
            Map<String, JSONObject> adInfo = new HashMap<>();
            for (ModuleEntity ad : moduleConfig.getAd()) {
                adTypes.add(ad.getType());
                adInfo.put(ad.getType(), new JSONObject(ad.getParams()));
            }
            FCLog.i_a("已配置广告：" + adTypes);
            eventTracker.adDispatcher.init(activity, adInfo);
        }

        // Mark init status
        SessionManager.getInstance().initialized = true;

        if (!owner.checkPreSignInAnnouncement() && !owner.checkUpdate()) {
            // A null error with a non-null initializer is the only success result.
            EventHandlerProxy.instance.onInitComplete(null, new FCSDKInitializer(owner.initialized));
        }
    }

    /**
     * Fetch errors and a missing announcement are only logged, by Task2. No callback is made in
     * either case.
     */
    public void checkPostSignInAnnouncement() {
        handlePostAnnouncement();
    }

    public void handlePostAnnouncement() {
        TaskDispatcher.getInstance().dispatch(new Task2());
    }

    /**
     * Returns true only if a callback was sent. A false result also covers the case where
     * startInit has not run yet.
     */
    public boolean checkPreSignInAnnouncement() {
        return handlePreAnnouncement();
    }

    public boolean handlePreAnnouncement() {
        if (announcementEntity == null) {
            FCLog.i("Pre sign-in announcement not found.");
            return false;
        }

        FCLog.i("Pre sign-in announcement exists.");
        FCSDKAnnouncement announcement = new FCSDKAnnouncement();
        announcement.setTitle(announcementEntity.getTitle());
        announcement.setContent(announcementEntity.getContent());
        announcement.setCanSkip(announcementEntity.getCanSkip());
        announcement.setPreAnnouncement(true);

        EventHandlerProxy.instance.onAnnouncement(announcement);
        return true;
    }

    /**
     * Same contract as checkPreSignInAnnouncement: true means onUpdate was called.
     */
    public boolean checkUpdate() {
        return handleUpdate();
    }

    public boolean handleUpdate() {
        if (updateEntity == null) {
            FCLog.i("Updates not found.");
            return false;
        }

        FCLog.i("Update exists.");
        FCSDKUpdater updater = new FCSDKUpdater(activity, updateEntity.getDownloadUrl(), updateEntity.getUrlType(),
                updateEntity.getMd5(), updateEntity.getDescription(), updateEntity.isCanSkip());

        EventHandlerProxy.instance.onUpdate(updater);
        return true;
    }

    /**
     * A failure here is only logged. Init continues without a key pair.
     */
    private void initKeyStoreManager() {
        try {
            BackgroundJob.getInstance().createKeyPair();
        } catch (Exception e) {
            FCLog.e("Generating key pair failed: " + e.getMessage());
        }
    }
}
