package com.misalio.musicbeatvideomaker.multipleimageselect.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the photo screens.
 */
public class MBIX_HelperActivity extends FragmentActivity {
}
