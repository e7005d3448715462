package com.bellefen.fcsdk.sdk.internal;

/**
 * Receives the size of a remote file; 0 or less when it could not be found out.
 */
public interface FileSizeCallback {
    void onFileSize(long fileSize);
}
