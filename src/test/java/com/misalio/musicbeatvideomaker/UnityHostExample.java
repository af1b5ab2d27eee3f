package com.misalio.musicbeatvideomaker;

import android.app.Activity;
import android.content.Intent;

import com.misalio.musicbeatvideomaker.tablayout.MBIX_HomeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part and no more: starts the launcher, then opens the plug-in's screens the way
 * Unity's scripts do, builds each one and prints its name.
 * Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void openScreens() {
        Activity main = Robolectric.buildActivity(MBIX_MainActivity.class).setup().get();
        System.out.println("Started " + main.getClass().getSimpleName());
        MBIX_HomeTab.Call(main);
        open(MBIX_HomeTab.class, shadowOf(main).getNextStartedActivity());
        MBIX_audiolist.Call(main);
        open(MBIX_audiolist.class, shadowOf(main).getNextStartedActivity());
        open(MBIX_Theme_List.class, new Intent(main, MBIX_Theme_List.class));
        open(QTELLO_PrivacyPolicy.class, new Intent(main, QTELLO_PrivacyPolicy.class));
    }

    private void open(Class<? extends Activity> screen, Intent intent) {
        Robolectric.buildActivity(screen, intent).setup();
        System.out.println("Opened " + intent.getComponent().getShortClassName());
    }
}
