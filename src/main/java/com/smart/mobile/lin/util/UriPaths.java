package com.smart.mobile.lin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image Uri into a file path.
 */
public final class UriPaths {

    /**
     * A file: Uri gives its path; a content: Uri gives the MediaStore DATA column of its first row.
     * Returns null when neither applies.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: Uri carries its path directly, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Only the first row is read; an empty cursor falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A provider without a DATA column gives -1 here, and the method returns null.
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            // Any query failure, such as a SecurityException, is logged and gives null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
