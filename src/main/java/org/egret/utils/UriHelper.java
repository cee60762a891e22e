/*
 * Turns a file or content Uri into a filesystem path.
 */
package org.egret.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * uri 转文件路径
 */
public class UriHelper {

    /**
     * file uri 取其路径，content uri 取媒体库的 DATA 列；取不到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // For any non-file scheme, the ContentResolver is queried for the MediaStore DATA column
        // and only the first row is read. A null or empty cursor leaves path null, and a missing
        // column makes getColumnIndexOrThrow throw.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
