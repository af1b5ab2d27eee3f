package com.misalio.musicbeatvideomaker.tablayout;

import android.os.Bundle;

import com.hiren.beet.home.GalleryFragment;
import com.misalio.musicbeatvideomaker.multipleimageselect.activities.MBIX_HelperActivity;

/**
 * One album's photos, opened from the gallery's ALBUM page with the extra "bucketid". The photos
 * picked here join the gallery's selection; Back returns to the gallery.
 */
public class MBIX_AlbumImagesActivity extends MBIX_HelperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            GalleryFragment fragment = new GalleryFragment();
            fragment.type = 1;
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
