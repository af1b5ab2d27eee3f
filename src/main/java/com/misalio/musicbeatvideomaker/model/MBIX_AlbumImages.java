package com.misalio.musicbeatvideomaker.model;

import java.util.ArrayList;

/**
 * One album and its images.
 */
public class MBIX_AlbumImages {

    public ArrayList<MBIX_ImageData> imgUri = new ArrayList<>();
}
