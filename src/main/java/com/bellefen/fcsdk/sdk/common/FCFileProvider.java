/*
 * Maps app files to content URIs and back. getUriForFile finds which of two roots holds a file and
 * builds a URI from the root's name and the path relative to that root. fileFor reverses this
 * mapping for openFile and query. Both directions recompute the roots on every call.
 */
package com.bellefen.fcsdk.sdk.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares the app's own files (such as a downloaded update APK) with other apps through
 * content:// URIs, read-only. The manifest declares it under the authority
 * "&lt;package&gt;.fcsdk.fileprovider" with grantUriPermissions. The URI path is the file's path
 * under the app's data or external files root, whichever holds it.
 */
public class FCFileProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".fcsdk.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        String path;
        try {
            // Canonicalizing resolves ".." and symlinks, so the prefix test below compares real
            // locations.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        String root = null;
        String rootName = null;
        // The roots are tried in the order data, then external, and the first match wins.
        for (String[] candidate : roots(context)) {
            // Adding the separator stops a sibling such as ".../appX" from matching root
            // ".../app". A path equal to the root itself never matches.
            if (candidate[1] != null && path.startsWith(candidate[1] + File.separator)) {
                rootName = candidate[0];
                root = candidate[1];
                break;
            }
        }
        if (root == null) {
            throw new IllegalArgumentException("Not an app file: " + path);
        }
        // Encoding with "/" allowed keeps the path separators but escapes other characters, for
        // example "files/a b.apk" becomes "data/files/a%20b.apk".
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + AUTHORITY_SUFFIX)
                .appendPath(rootName).appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/"))
                .build();
    }

    private static String[][] roots(Context context) {
        File external = context.getExternalFilesDir(null);
        // The external root is the parent of the external files directory, so sibling directories
        // are covered. getExternalFilesDir can return null, leaving that root null and skipped.
        return new String[][]{
                {"data", canonical(context.getApplicationInfo().dataDir == null ? null : new File(context.getApplicationInfo().dataDir))},
                {"external", canonical(external == null ? null : external.getParentFile())},
        };
    }

    private static String canonical(File file) {
        try {
            return file == null ? null : file.getCanonicalPath();
        } catch (IOException e) {
            // A root that cannot be resolved becomes null, and both lookups skip it.
            return null;
        }
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        // The first segment picks the root. An empty path gives null, which matches no root.
        String rootName = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        for (String[] candidate : roots(getContext())) {
            if (candidate[0].equals(rootName) && candidate[1] != null) {
                // The decoded path starts with "/rootName/", so skipping length + 2 characters
                // turns "/data/files/u.apk" into "files/u.apk".
                File file = new File(candidate[1], uri.getPath().substring(rootName.length() + 2));
                try {
                    // Canonicalizing again rejects ".." segments or symlinks that would lead
                    // outside the chosen root.
                    if (file.getCanonicalPath().startsWith(candidate[1] + File.separator)) {
                        return file;
                    }
                } catch (IOException e) {
                    // An I/O failure ends the search, so the method throws FileNotFoundException.
                    break;
                }
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up here, because the roots are computed per request.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored, and the file always opens read-only.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // The text after the last dot is the extension; a name with no dot falls back to the
        // octet-stream type.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            // An unknown URI yields a null cursor instead of an exception.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The projection is ignored, and the cursor holds one row with the name and the byte
        // length.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only");
    }
}
