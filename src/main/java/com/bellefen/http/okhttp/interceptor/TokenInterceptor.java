package com.bellefen.http.okhttp.interceptor;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.http.okhttp.session.Session;
import com.bellefen.http.okhttp.utils.HttpLog;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

  public static final String PREFIX_STORE = "https://lcmx-dstore";
  public static final String PREFIX_STORE_CN_PROD = "https://store-";
  private static final String TAG = "OkHttpInterceptor$Token$";

  /**
   * Order matters: an explicit "-1" strips Authorization, any other caller token is kept, and only
   * store URLs get the session token added.
   */
  @Override
  public Response intercept(Chain chain) throws IOException {
    HttpLog.v(TAG, "intercept: ");

    Request request = chain.request();
    String urlString = request.url().toString();
    if (TextUtils.isEmpty(urlString)) {
      return chain.proceed(request);
    }

    // "-1" means the request is sent without Authorization; a token already set by the caller is kept.
    Headers headers = request.headers();
    String accessToken = headers.get("Authorization");
    HttpLog.d(TAG, "accessToken present: " + !TextUtils.isEmpty(accessToken));
    if ("-1".equals(accessToken)) {
      Headers.Builder headerBuilder = headers.newBuilder();
      headerBuilder.removeAll("Authorization");
      headers = headerBuilder.build();
      request = request.newBuilder().headers(headers).build();
      return chain.proceed(request);
    } else if (!TextUtils.isEmpty(accessToken)) {
      return chain.proceed(request);
    }

    // Matches a prefix of the full URL string: the production store prefixes (https) or the store
    // domain the config sets (the one the store module builds its URLs from).
    String storeDomain = CommonCapabilities.getInstance().getStoreDomain();
    if (urlString.startsWith(PREFIX_STORE) || urlString.startsWith(PREFIX_STORE_CN_PROD)
        || !TextUtils.isEmpty(storeDomain) && urlString.startsWith(storeDomain)) {
      // 拼上前缀
      String storeToken = Session.getInstance().getStoreAccessToken();
      accessToken = TextUtils.isEmpty(storeToken) ? null : "Bearer " + storeToken;
    }

    HttpLog.v(TAG, "Authorization present: " + !TextUtils.isEmpty(accessToken));
    // Requests to other hosts that carry no caller token go out unchanged.
    if (TextUtils.isEmpty(accessToken)) {
      return chain.proceed(request);
    }

    return chain.proceed(
        request.newBuilder()
            .header("Authorization", accessToken)
            .build()
    );
  }
}
