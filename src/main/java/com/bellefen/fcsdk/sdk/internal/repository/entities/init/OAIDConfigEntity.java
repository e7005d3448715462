package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * Where the OA-ID certificate file is downloaded from, its name and checksum.
 */
public class OAIDConfigEntity {
    private String fileName;
    private String url;
    private String md5;

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
