package com.misalio.musicbeatvideomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.misalio.musicbeatvideomaker.model.MBIX_AlbumImages;
import com.misalio.musicbeatvideomaker.model.MBIX_ImageSelect;

import java.util.ArrayList;

/**
 * Shared state of the photo screens: the picked paths, the slides made from them and the bitmap
 * being worked on.
 */
public class MBIX_Utils {

    public static ArrayList<String> myUri = new ArrayList<>();
    public static ArrayList<String> tempuri = new ArrayList<>();
    public static ArrayList<String> createImageList = new ArrayList<>();
    public static ArrayList<MBIX_ImageSelect> selectedImagesUri = new ArrayList<>();
    public static ArrayList<MBIX_ImageSelect> selectImageList = new ArrayList<>();
    public static ArrayList<MBIX_AlbumImages> imageUri = new ArrayList<>();
    public static int imgCount;
    public static Bitmap bitmap;

    /**
     * The app's folder on external storage, named after app_name.
     */
    public static String getPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name);
    }
}
