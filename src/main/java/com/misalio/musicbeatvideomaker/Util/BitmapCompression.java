package com.misalio.musicbeatvideomaker.Util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.misalio.musicbeatvideomaker.MBIX_Utils;

/**
 * Decoding helpers for the slides.
 */
public class BitmapCompression {

    /**
     * The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Turns MBIX_Utils.bitmap upright by the orientation the media store records for the image;
     * without one the bitmap stays as it is.
     */
    public static Bitmap adjustImageOrientationUri(Context context, Uri uri) {
        int orientation = 0;
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    orientation = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = MBIX_Utils.bitmap;
        if (orientation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            MBIX_Utils.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        }
        return MBIX_Utils.bitmap;
    }
}
