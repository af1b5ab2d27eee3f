package com.misalio.musicbeatvideomaker;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: Unity's player activity. picturePath holds the photo that the crop screen works
 * on, and then the cropped result that it hands to Unity.
 */
public class MBIX_MainActivity extends UnityPlayerActivity {

    public static String picturePath = "";
}
