/*
 * Groups per-module configuration into one object: lists of module entries for auth, payment, ad
 * and share, single entities for agreements, announcement, age limit, update, cs and web URLs, a
 * list of minority text entries, a push string, and three boolean switches. Every member is a
 * plain field with a getter and setter and no logic, so absent lists and objects read as null and
 * absent booleans as false.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModuleConfigEntity {

    private List<ModuleEntity> auth;
    private List<ModuleEntity> payment;
    /**
     * Unlike the other modules, push is a bare string rather than an entity or a list of entries.
     */
    private String push;
    private List<ModuleEntity> ad;
    private List<ModuleEntity> share;
    /**
     * The field is named agreements but is exposed through getAgreement and setAgreement, so
     * Gson's default field naming uses the plural key while callers use the singular accessors.
     */
    private AgreementModuleEntity agreements;
    private AnnouncementModuleEntity announcement;
    private AgeLimitModuleEntity ageLimit;
    private UpdateModuleEntity update;
    private boolean walletEnabled;
    /**
     * Gson reads and writes this flag under the JSON key customizedUI, so renaming the Java field
     * leaves the wire name unchanged, while changing the annotation value changes it.
     */
    @SerializedName("customizedUI")
    private boolean nativeGovUI;
    private CSModuleEntity cs;
    private WebUrlEntity h5Urls;
    private boolean googleCollection;
    private List<MinorityTextEntity> minorityText;

    public List<ModuleEntity> getAuth() {
        return auth;
    }

    public void setAuth(List<ModuleEntity> auth) {
        this.auth = auth;
    }

    public List<ModuleEntity> getPayment() {
        return payment;
    }

    public void setPayment(List<ModuleEntity> payment) {
        this.payment = payment;
    }

    public void setPush(String pushModuleEntity) {
        this.push = pushModuleEntity;
    }

    public String getPush() {
        return this.push;
    }

    public List<ModuleEntity> getAd() {
        return ad;
    }

    public void setAd(List<ModuleEntity> ad) {
        this.ad = ad;
    }

    public List<ModuleEntity> getShare() {
        return share;
    }

    public void setShare(List<ModuleEntity> share) {
        this.share = share;
    }

    public AgreementModuleEntity getAgreement() {
        return agreements;
    }

    public void setAgreement(AgreementModuleEntity agreements) {
        this.agreements = agreements;
    }

    public AnnouncementModuleEntity getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(AnnouncementModuleEntity announcement) {
        this.announcement = announcement;
    }

    public AgeLimitModuleEntity getAgeLimit() {
        return ageLimit;
    }

    public void setAgeLimit(AgeLimitModuleEntity ageLimit) {
        this.ageLimit = ageLimit;
    }

    public UpdateModuleEntity getUpdate() {
        return update;
    }

    public void setUpdate(UpdateModuleEntity update) {
        this.update = update;
    }

    public CSModuleEntity getCs() {
        return cs;
    }

    public void setCs(CSModuleEntity cs) {
        this.cs = cs;
    }

    public WebUrlEntity getH5Urls() {
        return h5Urls;
    }

    public void setH5Urls(WebUrlEntity h5Urls) {
        this.h5Urls = h5Urls;
    }

    public boolean isWalletEnabled() {
        return walletEnabled;
    }

    public void setWalletEnabled(boolean walletEnabled) {
        this.walletEnabled = walletEnabled;
    }

    public boolean isNativeGovUI() {
        return nativeGovUI;
    }

    public void setNativeGovUI(boolean nativeGovUI) {
        this.nativeGovUI = nativeGovUI;
    }

    public boolean isGoogleCollection() {
        return googleCollection;
    }

    public void setGoogleCollection(boolean googleCollection) {
        this.googleCollection = googleCollection;
    }

    public List<MinorityTextEntity> getMinorityText() {
        return minorityText;
    }

    public void setMinorityText(List<MinorityTextEntity> minorityText) {
        this.minorityText = minorityText;
    }
}
