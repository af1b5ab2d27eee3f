package com.misalio.musicbeatvideomaker.model;

/**
 * One picked image on its way to a slide.
 */
public class MBIX_ImageSelect {

    public int indexId;
    public long imgId;
    public String imgUri;
    public int cropIndex;
    public int imgPos;
}
