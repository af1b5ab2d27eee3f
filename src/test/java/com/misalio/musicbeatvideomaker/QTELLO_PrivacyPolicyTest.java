/*
 * Checks that the privacy screen shows its header, loads privacy.html from the assets into the
 * WebView, hides the spinner once the page has finished, and closes on Back.
 */
package com.misalio.musicbeatvideomaker;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QTELLO_PrivacyPolicyTest {

    @Test
    public void showsThePolicyPageThenGoesBack() throws Exception {
        QTELLO_PrivacyPolicy screen = Robolectric.buildActivity(QTELLO_PrivacyPolicy.class).setup().get();
        assertEquals("Privacy Policy", ((TextView) screen.findViewById(R.id.my_header_text)).getText().toString());
        WebView web = screen.findViewById(R.id.wv_privacy_policy);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/privacy.html", shadow.getLastLoadedUrl());
        InputStream page = screen.getAssets().open("privacy.html");
        // The \A delimiter makes the scanner return the whole file as one token.
        assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("Privacy Policy"));

        View spinner = screen.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The shadow WebView records the URL but loads no page, so the test calls the client's
        // onPageFinished itself.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, spinner.getVisibility());

        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
