/*
 * MediaProvider answers media-store queries from a static list of rows that registerMedia fills,
 * and it can filter by one column, by id and by audio or image. writePhoto makes real JPEG files
 * for the photo screens. unityMessages reads the log entries tagged Unity. await keeps the main
 * looper running so that results from background threads are delivered.
 */
package com.misalio.musicbeatvideomaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a small media store, photo files, what Unity received, and a wait for the
 * screens' background tasks.
 */
public class TestSupport {

    /**
     * Every row passed to registerMedia holds its values in this order.
     */
    public static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name", "orientation"};

    /** The media store's rows, images and audio alike, in the order the screens list them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The list is static, so rows from one registerMedia call stay until the next call clears
         * them.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> columns = Arrays.asList(COLUMNS);
            String[] names = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(names);
            for (Object[] row : rows) {
                // Only a single "column=value" selection is read: the text before '=' names the
                // column, and its value is compared as a string with args[0]. Example:
                // "bucket_id=?" with {"0"} matches rows whose bucket is 0. With no args, every row
                // matches.
                boolean match = args == null || String.valueOf(row[columns.indexOf(selection.split("=")[0].trim())]).equals(args[0]);
                // A URI ending in digits asks for one row by id; for example, one ending in /3
                // returns only the row whose id is 3.
                boolean item = !uri.getLastPathSegment().matches("\\d+") || row[0].toString().equals(uri.getLastPathSegment());
                // A row counts as audio when its path contains "/Music/". It is returned only for
                // URIs containing "audio", and image rows only for the other URIs.
                boolean audio = row[1].toString().contains("/Music/") == uri.toString().contains("audio");
                if (match && item && audio) {
                    Object[] values = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        values[i] = row[columns.indexOf(names[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored; every insert reports id 1000.
            return ContentUris.withAppendedId(uri, 1000);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void registerMedia(Object[]... rows) {
        MediaProvider.rows.clear();
        MediaProvider.rows.addAll(Arrays.asList(rows));
        // "media" is the media store's authority, so the screens' MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Writes a JPEG photo of the given size under external storage and returns its path. */
    public static String writePhoto(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Every "gameObject.method(message)" line Unity received. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Messages come back in the order they were logged under the tag Unity.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs callbacks posted to the main thread. The sleep then gives worker threads
            // time before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
