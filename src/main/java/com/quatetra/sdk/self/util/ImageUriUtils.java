/*
 * Turns a picked image's uri into a file path: file and scheme-less uris give their own path, and
 * content uris first try the media store's data column, then fall back to copying the bytes into
 * cache/picked. Every failure ends in null instead of an exception, with its cause logged.
 */
package com.quatetra.sdk.self.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUriUtils {
    private static final String TAG = "ImageUriUtils";

    /**
     * A file path for a picked image: the path of a file:// uri; for a content:// uri the media
     * store's _data column, or else a copy of the content in the cache directory.
     *
     * @return the path, or null when the uri cannot be turned into a readable file
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme, such as a bare "/sdcard/a.jpg", is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Any other scheme, http for example, gets no path.
            return null;
        }
        String path = queryDataColumn(context, uri);
        // The column's path is used only when this process can read it; otherwise the content is
        // copied.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; query may return null, which the check below
        // handles.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no such column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers such as the documents UI have no _data column.
            Log.d(TAG, "no _data for " + uri + ": " + e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "picked");
        // Gives null only when the directory is missing and cannot be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The millisecond prefix keeps two picks named photo.jpg from overwriting each other:
        // <millis>_photo.jpg.
        File file = new File(dir, System.currentTimeMillis() + "_" + displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream; each chunk of up to 8192 bytes is
                // written as soon as it is read.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy failed for " + uri, e);
            // Removes the partial file, so a failed copy leaves nothing behind.
            file.delete();
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                String name = index >= 0 ? cursor.getString(index) : null;
                if (name != null && !name.isEmpty()) {
                    // Keep only the last path segment, so a name cannot leave the directory.
                    return new File(name).getName();
                }
            }
        } catch (Exception ignored) {
            // Fall back to a generic name.
        }
        // Used when the name is missing or empty or the query fails.
        return "image";
    }
}
