/*
 * Turns loaded content into a page URL: the content, the SDK version with an "LCX" prefix, a
 * request stamp and the stored country code are added as parameters to baseUrl. The finished URL
 * goes to the wrapped callback. The CsHelper constructor argument is not kept.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;

import java.util.HashMap;

public final class AgreementUrlCallback implements FunctionalCallback<String> {
    public final FunctionalCallback callback;
    public final String baseUrl;

    public AgreementUrlCallback(CsHelper landing, FunctionalCallback callback, String baseUrl) {
        super();
        this.callback = callback;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onComplete(String content) {
        // A null content still produces a "content" parameter, as an empty string.
        if (content == null) {
            content = "";
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("content", content);
        paramMap.put("sdkVersion", "LCX" + SDKVersion.getSDKVersion());
        paramMap.put("requeststamp", AppUtil.getRequestStamp());
        String countryCode = LocalStorage.getInstance()
                .readString("fc_agreement", "CountryCode");
        // A missing or empty stored country code is sent as an empty value, never left out.
        paramMap.put("countryCode", !TextUtils.isEmpty(countryCode) ? countryCode : "");
        String url = URLUtils.buildUrl(baseUrl, paramMap, false);
        callback.onComplete(url);
    }


}
