package com.misalio.musicbeatvideomaker.croper;

import android.view.View;

public class MBIX_CommonUtility {

    private static final long DOUBLE_CLICK_DELAY = 500;

    /**
     * Disables the view for a short moment, so that a second tap does nothing.
     */
    public static void disableDoubleClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, DOUBLE_CLICK_DELAY);
    }
}
