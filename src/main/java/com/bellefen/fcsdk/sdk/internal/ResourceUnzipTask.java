/*
 * Unpacks a zip file into a folder on a new background thread. Only after every entry has been
 * written does it record the folder under a key built from the SDK version and this task's
 * version, and then delete the zip. unzip is static and can also run on its own; execute returns
 * at once and reports the outcome only through the log.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded language resource zip in the background. Once unpacked, the folder is
 * stored as the resources of this version of the SDK and the zip is deleted.
 */
public final class ResourceUnzipTask {
    /**
     * Second half of the stored key: with an SDK version of 3.2.0 and version 5, the folder is
     * saved under 3.2.0_5.
     */
    public final int version;

    public ResourceUnzipTask(int version) {
        this.version = version;
    }

    public void execute(final String zipPath, final String targetDir) {
        new Thread(() -> {
            try {
                unzip(zipPath, targetDir);
                LocalStorage.saveResourcesVersion(SDKVersion.getSDKVersion() + "_" + version, targetDir);
                new File(zipPath).delete();
                FCLog.i("Resources unzipped into: " + targetDir);
            } catch (IOException e) {
                // On failure the key is not saved and the zip is kept, while entries already
                // written stay in the folder.
                ErrorLogger2.logError(e, new StringBuilder("Failed to unzip resources: "));
            }
        }).start();
    }

    public static void unzip(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir);
        target.mkdirs();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                String targetPath = target.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // Compares canonical paths, so an entry such as ../x under /data/res, which
                // resolves to /data/x, aborts the whole unzip; appending the separator keeps
                // /data/res2/a from passing as a child of /data/res.
                if (!outPath.equals(targetPath) && !outPath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
