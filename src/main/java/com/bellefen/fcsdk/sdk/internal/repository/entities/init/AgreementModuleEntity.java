/*
 * Holds an agreement module record (title, content, version, language, flags and a list of
 * individual agreements) and decorates its URLs when they are read. The module's main URL and each
 * nested Agreement's URL are stored raw through the setters. They pass through the shared
 * handleUrl only inside the getters, so every read rebuilds them with the current product,
 * package, store, SDK version, country code and request stamp.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;
import com.bellefen.fcsdk.sdk.internal.LocalStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgreementModuleEntity {
    /**
     * Builds a fresh query map on every call from process-wide singletons and hands it with the
     * raw url to URLUtils.buildUrl. Because AppUtil.getRequestStamp is called per read, the result
     * reflects that moment rather than when the record was filled.
     */
    private static String handleUrl(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", CommonCapabilities.getInstance().getProductId());
        params.put("packageName", CommonCapabilities.getInstance().getPackageName());
        params.put("storeType", CommonCapabilities.getInstance().getStoreType());
        params.put("sdkVersion", "LCX" + SDKVersion.getSDKVersion());
        // The country code is read from the fc_agreement area of LocalStorage rather than from
        // this record, so a later change there alters URLs returned afterwards.
        params.put("countryCode", LocalStorage.getInstance().readString("fc_agreement", "CountryCode"));
        params.put("requeststamp", AppUtil.getRequestStamp());
        return URLUtils.buildUrl(url, params, true);
    }

    /**
     * The one-argument constructor sets only preText, while the three-argument one leaves preText
     * and language unset.
     */
    public static class Agreement {

        private String title;
        private String url;
        private int type;
        private String language;
        private String preText;

        public Agreement(String preText) {
            this.preText = preText;
        }

        public Agreement(String title, String url, int type) {
            this.title = title;
            this.url = url;
            this.type = type;
        }

        public String getLanguage() {
            return language;
        }

        public String getPreText() {
            return preText;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns handleUrl's output rather than the stored field, so no getter here exposes the
         * raw url.
         */
        public String getUrl() {
            return handleUrl(url);
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setPreText(String preText) {
            this.preText = preText;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private List<Agreement> agreement;
    private String content;
    private boolean disable;
    private boolean isNative;
    private String language;
    private String mainUrl;
    private String title;
    private String version;

    public List<Agreement> getAgreement() {
        return agreement;
    }

    public String getContent() {
        return content;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Applies the same decoration as Agreement.getUrl to the module's main URL.
     */
    public String getMainUrl() {
        return handleUrl(mainUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDisable() {
        return disable;
    }

    public boolean isNative() {
        return isNative;
    }

    public void setAgreement(List<Agreement> agreement) {
        this.agreement = agreement;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
