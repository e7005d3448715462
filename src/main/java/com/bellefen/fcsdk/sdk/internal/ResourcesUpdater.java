/*
 * Keeps the SDK's translated string resources current from a CDN and loads them from local
 * storage. fetchResourcesConfig reads a language config, picks the entry for this product, SDK
 * version and sandbox or production environment, and passes it to downloadResources when its
 * version is newer than the stored one. loadLocalResources and isNewerVersion read the persisted
 * "ResourcesVersion" and "ResourcesDirectory" keys under "fc_resources_update". loadLocalResources
 * reads the current language's JSON file on a background thread and installs it in ResourcesTool.
 * Two volatile flags stop a second download or load from starting while one is running.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.ServerConstant;
import com.bellefen.fcsdk.sdk.common.domain.model.InternalError;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;
import com.bellefen.fcsdk.sdk.common.domain.model.StringResources;
import com.bellefen.fcsdk.sdk.common.libs.http.FCHttpClient;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.common.utils.ResourcesTool;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ResourcesConfigEntity;
import com.bellefen.http.okhttp.response.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ResourcesUpdater {

    /**
     * Set while a background load started by loadLocalResources runs and cleared when its thread
     * ends, so overlapping calls do not start a second thread.
     */
    public volatile boolean loadingResources;
    /**
     * Set by downloadResources, and fetchResourcesConfig skips a new download while it is true. In
     * this class it is cleared only when downloadResources fails before the request is handed off.
     */
    public volatile boolean downloading;

    public static ResourcesUpdater instance ;


    /**
     * Fetches language.json from the language CDN domain asynchronously and handles the result in
     * the callback, so this method returns before any download begins.
     */
    public void fetchResourcesConfig(Context context) {
        FCLog.i("Fetching resources config.");


        RequestDispatcher.getInstance()
                .dispatch(
                        ServerConstant.getLanguageCDNServerDomain() + "language.json",
                        (FCSDKError error, ResourcesConfigEntity entity) -> {
                            if (error != null) {
                                FCLog.e("Failed to get resources config: " + error);
                                InternalError internalError = error.getInternalError();
                                // Only errors that carry an internal error whose HTTP code is not
                                // 404 are reported as CHECK_LANG_RES_ERROR events. A missing
                                // config file, or an error without internal detail, is only
                                // logged.
                                if (internalError != null && internalError.getHttpErrorCode() != 404) {
                                    int errorCode = error.getErrorCode();
                                    String errorMsg = error.getErrorMessage();
                                    Map<String, Object> errorMap = new HashMap<>();
                                    errorMap.put("code", errorCode);
                                    errorMap.put("msg", errorMsg);
                                    JSONObject errorJsonObject = new JSONObject(errorMap);
                                    EventTracker.getInstance().logEventWithData(LogEvent.CHECK_LANG_RES_ERROR, errorJsonObject.toString());
                                }
                            } else {
                                try {
                                    FCLog.i("Resources config fetched.");
                                    // A product-specific entry wins, and the default list is
                                    // consulted only when none matches. A null entity throws here
                                    // and is caught by the catch below.
                                    ResourcesConfigEntity.Item resources = findMatchingConfigItem(entity.getGamesConfig());
                                    if (resources == null) {
                                        List<ResourcesConfigEntity.Item> defaultConfigs = entity.getDefaultConfig();
                                        if (defaultConfigs != null) {
                                            Iterator iterator = defaultConfigs.iterator();

                                            while (iterator.hasNext()) {
                                                ResourcesConfigEntity.Item defaultConfig = (ResourcesConfigEntity.Item) iterator.next();
                                                // A default entry must match the running SDK version
                                                // exactly and the sandbox flag; the first such entry
                                                // in list order is used.
                                                if (defaultConfig != null && !TextUtils.isEmpty(defaultConfig.getSdkVersion()) && defaultConfig.getSdkVersion().equals(SDKVersion.getSDKVersion())) {
                                                    // An empty environment counts as production, and any
                                                    // value that does not start with "prod", such as
                                                    // "test", counts as sandbox.
                                                    boolean currentEnvSand = !TextUtils.isEmpty(CommonCapabilities.getInstance().getFcEnv()) && !CommonCapabilities.getInstance().getFcEnv().startsWith("prod");
                                                    if (defaultConfig.isSand() == currentEnvSand) {
                                                        resources = defaultConfig;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // A download starts only for a strictly newer version and only
                                    // when none is already running. For example, with stored
                                    // version 3, config version 4 is downloaded but config version
                                    // 3 is not.
                                    if (resources != null && isNewerVersion(resources.getVersion()) && !downloading) {
                                        FCLog.i("New resources available: version " + resources.getVersion());
                                        downloadResources(resources, context);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger2.logError(e, new StringBuilder("Failed to check resource config: "));
                                }

                            }
                        });
    }

    /**
     * synchronized makes the check and set of loadingResources atomic across callers, while the
     * file read itself runs on a new thread so the caller is not blocked.
     */
    public synchronized void loadLocalResources() {
        String versionMatcher = LocalStorage.getInstance().readString("fc_resources_update", "ResourcesVersion");
        // Stored resources count only if their version string starts with the running SDK version
        // plus "_", so files saved for another SDK version are ignored.
        if (!TextUtils.isEmpty(versionMatcher) && versionMatcher.startsWith(SDKVersion.getSDKVersion() + "_")) {
            String folderPath = LocalStorage.getInstance().readString("fc_resources_update", "ResourcesDirectory");
            if (!TextUtils.isEmpty(folderPath) && !loadingResources) {
                loadingResources = true;
                Thread loadTask = new Thread(() -> {

                    try {
                        // The file name is the lowercased app language, so language "EN" reads
                        // <folder>/en.json. When that file does not exist, nothing is loaded and
                        // the current strings stay as they are.
                        String lang = AppUtil.getLanguage().toLowerCase();
                        File file = new File(folderPath + File.separator + lang + ".json");
                        if (file.exists()) {
                            String jsonString = readFileContent(file);
                            FCLog.i("JSON content successfully read from: " + file.getAbsolutePath());
                            Map<String, String> json = JsonUtil.toMap(jsonString, new StringMapTypeToken());
                            // A null or empty map leaves the existing string resources untouched.
                            if (json != null && !json.isEmpty()) {
                                FCLog.d("resources count: " + json.size());
                                StringResources resources = new StringResources(lang, json);
                                ResourcesTool.getInstance().setStringResources(resources);
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger2.logError(e, new StringBuilder("Failed to load resources: "));
                    }

                    // This runs after the catch, so the flag is cleared whether the load
                    // succeeded, found no file or failed.
                    loadingResources = false;
                });
                loadTask.start();
            }
        }
    }

    /**
     * Returns the file's lines joined end to end, without line terminators. The nested blocks
     * close the buffered reader, the stream reader and the file stream in that order, attaching
     * close failures as suppressed exceptions. Only IOException is caught: it is logged, and
     * whatever was read so far, possibly an empty string, is returned. Other throwables reach the
     * caller.
     */
    public static String readFileContent(File file) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            FileInputStream fileInputStream = new FileInputStream(file);

            try {
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);

                try {
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    try {
                        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                            stringBuilder.append(line);
                        }
                    } catch (Throwable readError) {
                        try {
                            bufferedReader.close();
                        } catch (Throwable closeError) {
                            readError.addSuppressed(closeError);
                        }

                        throw readError;
                    }

                    bufferedReader.close();
                } catch (Throwable readerError) {
                    try {
                        inputStreamReader.close();
                    } catch (Throwable closeError) {
                        readerError.addSuppressed(closeError);
                    }

                    throw readerError;
                }

                inputStreamReader.close();
            } catch (Throwable streamError) {
                try {
                    fileInputStream.close();
                } catch (Throwable closeError) {
                    streamError.addSuppressed(closeError);
                }

                throw streamError;
            }

            fileInputStream.close();
        } catch (IOException e) {
            FCLog.e("Error reading JSON from file: " + e.getMessage());
        }

        return stringBuilder.toString();
    }

    /**
     * Builds the archive name from the config entry. For example, id "g1", SDK version "2.0" and
     * version 5 give "g1_2.0_5", which is fetched from resource/g1_2.0_5.zip into
     * <filesDir>/fc_updated_resources/g1_2.0_5.zip with unzip target
     * <filesDir>/fc_updated_resources/g1_2.0_5. An empty id uses "default" instead.
     */
    public void downloadResources(ResourcesConfigEntity.Item resources, Context context) {
        // Set before any other work, so a concurrent config check will not start a second
        // download.
        downloading = true;
        FCLog.d("Start to download resources.");

        try {
            String resourceId = resources.getId();
            int resourceVersion = resources.getVersion();
            String resourceName = (TextUtils.isEmpty(resourceId) ? "default" : resourceId) + "_" + SDKVersion.getSDKVersion() + "_" + resourceVersion;
            String fileUrl = ServerConstant.getLanguageCDNServerDomain() + "resource/" + resourceName + ".zip";
            String fileSavePath = context.getFilesDir().getAbsolutePath() + File.separator + "fc_updated_resources";
            (new File(fileSavePath)).mkdirs();
            String zipFilePath = fileSavePath + File.separator + resourceName + ".zip";
            String unzipDirectoryPath = fileSavePath + File.separator + resourceName;
            // The callback receives the config entry and the unzip directory; the outcome of the
            // download is handled there, not in this method.
            LangResourceDownloadCallback downloadCallback = new LangResourceDownloadCallback(this, resources, unzipDirectoryPath);
            // The HTTP client is initialised with a fresh config on every download, before the
            // request is issued.
            FCHttpClient.obtain().init(new HttpClientConfig());
            HttpRequest request = new HttpRequest.Builder().downloadFilePath(zipFilePath).url(fileUrl).headers(null).body(null).build();
            FCHttpClient.obtain().download(request, downloadCallback);
        } catch (Exception e) {
            ErrorLogger2.logError(e, new StringBuilder("Error downloading file: "));
            // Clearing the flag lets a later config check try the download again.
            this.downloading = false;

            // The DOWNLOAD_LANG_RES_ERROR event carries code -2 with the exception message.
            int errorCode = -2;
            String errorMsg = e.getMessage();
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", errorCode);
            errorMap.put("msg", errorMsg);
            JSONObject errorJsonObject = new JSONObject(errorMap);
            EventTracker.getInstance().logEventWithData(LogEvent.DOWNLOAD_LANG_RES_ERROR, errorJsonObject.toString());
        }

    }

    /**
     * Returns the first entry whose id equals the product id, whose SDK version equals the running
     * one and whose sandbox flag matches the environment. Entries with an empty id or SDK version
     * are skipped, and null is returned for a null list or when nothing matches.
     */
    public static ResourcesConfigEntity.Item findMatchingConfigItem(List<ResourcesConfigEntity.Item> configItems) {
        if (configItems != null) {
            Iterator<ResourcesConfigEntity.Item> iterator = configItems.iterator();

            while (iterator.hasNext()) {
                ResourcesConfigEntity.Item item = iterator.next();
                if (item != null && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getSdkVersion()) && item.getId().equals(CommonCapabilities.getInstance().getProductId()) && item.getSdkVersion().equals(SDKVersion.getSDKVersion())) {
                    boolean currentEnvSand = !TextUtils.isEmpty(CommonCapabilities.getInstance().getFcEnv()) && !CommonCapabilities.getInstance().getFcEnv().startsWith("prod");
                    if (item.isSand() == currentEnvSand) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Compares against the stored "<sdkVersion>_<n>" string. With SDK "2.0" and stored "2.0_3", n
     * is 3, so version 4 is newer while 3 is not. No stored value, a value for another SDK version
     * and an unparsable suffix all count as newer.
     */
    public static boolean isNewerVersion(int newVersion) {
        String versionMatcher = LocalStorage.getInstance().readString("fc_resources_update", "ResourcesVersion");
        String prefix;
        if (!TextUtils.isEmpty(versionMatcher) && versionMatcher.startsWith(prefix = SDKVersion.getSDKVersion() + "_")) {
            int oldVersion;
            try {
                String oldVersionStr = versionMatcher.substring(prefix.length());
                oldVersion = Integer.parseInt(oldVersionStr);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
                return true;
            }

            return newVersion > oldVersion;
        } else {
            return true;
        }
    }
}
