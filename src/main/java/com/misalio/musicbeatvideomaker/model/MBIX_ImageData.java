package com.misalio.musicbeatvideomaker.model;

import android.net.Uri;

/**
 * One image of an album; imgPos is its place among the picks, -1 when it is not picked.
 */
public class MBIX_ImageData {

    public long imgId;
    public Uri imgUri;
    public int imgPos = -1;
}
