package com.misalio.musicbeatvideomaker;

import android.app.Application;

import com.misalio.musicbeatvideomaker.Util.PreferenceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader, whose caches the gallery clears, and hands the application
 * context to PreferenceManager.
 */
public class MBIX_Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
