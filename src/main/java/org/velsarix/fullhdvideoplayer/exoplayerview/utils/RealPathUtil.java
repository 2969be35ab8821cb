/*
 * Keeps no state: each branch returns at once, and a uri that can't be resolved, including one
 * whose query fails, ends in null rather than an exception.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

    /**
     * The file path behind a file or content uri, or null when there is none: a file uri gives its
     * path, an external-storage document its place on storage, any other content uri the _data
     * column its provider reports.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme()))
            return null;
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document ids look like "primary:Movies/a.mp4".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Ids of other volumes, or an id with no colon at all, give null. With
            // "primary:Movies/a.mp4" the result is the storage root followed by "/Movies/a.mp4".
            if ("primary".equalsIgnoreCase(split[0]) && split.length == 2)
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            return null;
        }
        String[] projection = {MediaStore.Video.Media.DATA};
        // try-with-resources closes the cursor on every return. A provider that rejects the query
        // or the column ends in the catch and yields null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                // -1 means the provider reported no such column, so the path stays unknown.
                if (column != -1)
                    return cursor.getString(column);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
