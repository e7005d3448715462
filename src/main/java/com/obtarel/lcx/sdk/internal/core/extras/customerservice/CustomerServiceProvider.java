/*
 * Holds the customer service and account cancellation base URLs from CSModuleEntity in a lazily
 * created singleton, and launches CustomerServiceActivity with them. Both show methods build the
 * page URL from the base URL plus an AES-encrypted, URL-encoded "content" parameter, the SDK
 * version, a request stamp and the country code. They then append a type parameter and start the
 * activity through an intent action limited to the calling app's package. Nothing is shown until
 * init has supplied a non-empty URL, and CustomerServiceActivity reads the same URLs back to check
 * the origin of the pages it loads.
 */
package com.obtarel.lcx.sdk.internal.core.extras.customerservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.utils.AESUtil;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.entities.init.CSModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CustomerServiceProvider implements StoreInterface.CustomerServiceInterface {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CustomerServiceProvider customerServiceProvider;

    private String customerServiceUrl;
    private String accountCancellationUrl;

    private CustomerServiceProvider() {
    }

    public static CustomerServiceProvider getInstance() {
        if (customerServiceProvider == null) {
            customerServiceProvider = new CustomerServiceProvider();
        }
        return customerServiceProvider;
    }

    /**
     * A null entity keeps the previous URLs; a non-null one overwrites both, even with null
     * values.
     */
    public void init(CSModuleEntity entity) {
        if (entity != null) {
            customerServiceUrl = entity.getCsUrl();
            accountCancellationUrl = entity.getAccountCancellationUrl();
        }
    }

    @Override
    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    /**
     * Package-private because only the activity's origin check needs it.
     */
    String getAccountCancellationUrl() {
        return accountCancellationUrl;
    }

    @Override
    public boolean customerServiceAvailable() {
        // Considers only the customer service URL; an empty cancellation URL does not affect the
        // result.
        return !TextUtils.isEmpty(customerServiceUrl);
    }

    @Override
    public void showCustomerService(Context context) {
        LCXLog.d("showCustomerService");
        if (!TextUtils.isEmpty(customerServiceUrl)) {
            //0:logged in
            //3:not logged in
            int type = DataContainer.getInstance().isSignedIn() ? 0 : 3;
            // With the user signed in this appends "&type=0" to the URL built by getUrl.
            String url = getUrl(context, customerServiceUrl) + "&type=" + type;
            LCXLog.d("cs url:" + url);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putInt("type", CustomerServiceActivity.TYPE_CUSTOMER_SERVICE);
            startActivity(context, bundle);
        }
    }

    @Override
    public void showAccountCancellation(Context context) {
        if (!TextUtils.isEmpty(accountCancellationUrl)) {
            // The cancellation page always gets type 0 together with logOff=1, whatever the
            // sign-in state.
            String url = getUrl(context, accountCancellationUrl) + "&type=" + 0 + "&logOff=1";
            LCXLog.d("accountCancellation url: " + url);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putInt("type", CustomerServiceActivity.TYPE_ACCOUNT_CANCELLATION);
            startActivity(context, bundle);
        }
    }

    private String getUrl(Context context, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("content", getContent(context));
        params.put("sdkVersion", "LCX" + SDKVersion.getSDKVersion());
        params.put("requeststamp", AppUtil.getRequestStamp());
        params.put("countryCode", getCountryCode());
        return URLUtils.buildUrl(url, params, false);
    }

    private String getCountryCode() {
        // A missing stored country code becomes "" so that "null" never appears in the query.
        String countryCode = LocalDataStore.getInstance().getCountryCode();
        return TextUtils.isEmpty(countryCode) ? "" : countryCode;
    }

    private void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent();
        // Limiting the intent to the app's own package keeps other apps from receiving the URL and
        // its encrypted content.
        intent.setPackage(context.getPackageName());
        intent.setAction(CustomerServiceActivity.ACTION_CUSTOMER_SERVICE);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // If nothing in the package handles the action, nothing happens instead of an
        // ActivityNotFoundException being thrown.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }

    private String getContent(Context context) {
        String packageName = context.getPackageName();
        String productId = CommonCapabilities.getInstance().getProductId();
        int storeType = CommonCapabilities.getInstance().getStoreType();
        String androidId = AppUtil.getAndroidId(context);
        String lid = DataContainer.getInstance().getLCXUserId();
        long timestamp = System.currentTimeMillis();
        String lang = AppUtil.getLanguage();
        String countryCode = getCountryCode();
        // Device, user and locale fields are joined into one query-style string, which is then
        // encrypted into a single opaque value.
        String content = "packageName=" + packageName +
                "&productId=" + productId +
                "&storeType=" + storeType +
                "&deviceId=" + androidId +
                "&lid=" + lid +
                "&timestamp=" + timestamp +
                "&lang=" + lang +
                "&countryCode=" + countryCode;
        LCXLog.d("cs content:" + content);
        try {
            // aes
            content = AESUtil.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // encode
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            content = URLEncoder.encode(content);
        }
        return content;
    }

}
