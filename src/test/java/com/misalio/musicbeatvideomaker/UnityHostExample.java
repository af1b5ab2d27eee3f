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
        open(shadowOf(main).getNextStartedActivity());
        MBIX_audiolist.Call(main);
        open(shadowOf(main).getNextStartedActivity());
        open(new Intent(main, MBIX_Theme_List.class));
        open(new Intent(main, QTELLO_PrivacyPolicy.class));
    }

    private void open(Intent intent) {
        Activity screen = Robolectric.buildActivity(screenClass(intent), intent).setup().get();
        System.out.println("Opened " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> screenClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
