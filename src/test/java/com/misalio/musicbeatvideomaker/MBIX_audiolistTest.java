/*
 * Runs the music list under Robolectric with a fake media store of two mp3 tracks and one aac
 * file, whose durations come from ShadowMediaPlayer. A track longer than 30 seconds shows a range
 * bar with a 30-second window. A 20-second track hides the bar and is sent whole. Each test reads
 * what reached Unity through unityMessages.
 */
package com.misalio.musicbeatvideomaker;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import static com.misalio.musicbeatvideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MBIX_audiolistTest {

    static final String LONG = "/sdcard/Music/long.mp3", SHORT = "/sdcard/Music/short.mp3";
    MBIX_audiolist screen;

    @Before
    public void setUp() {
        // MediaInfo takes a duration in ms (45 s and 20 s here) and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LONG), new ShadowMediaPlayer.MediaInfo(45000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHORT), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Each row follows TestSupport.COLUMNS, and "/Music/" in a path makes it an audio row. The
        // aac row is expected to be left out, so the list has two rows.
        registerMedia(new Object[]{1, LONG, 0, "", 0}, new Object[]{2, "/sdcard/Music/skip.aac", 0, "", 0},
                new Object[]{3, SHORT, 0, "", 0});
        screen = Robolectric.buildActivity(MBIX_audiolist.class).setup().get();
    }

    View row(int position) {
        ListView list = screen.findViewById(R.id.llist);
        // populateItems makes the ListView create its child rows, so getChildAt returns them.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseAWindowOfALongTrack() {
        assertEquals(2, ((ListView) screen.findViewById(R.id.llist)).getCount());
        assertEquals("short.mp3", ((TextView) row(1)).getText().toString());
        row(0).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btmbg).getVisibility());
        assertEquals("00:00:00", text(R.id.starttext));
        assertEquals("00:00:30", text(R.id.endtext));

        ShadowLooper.idleMainLooper();
        CrystalRangeSeekbar bar = screen.findViewById(R.id.seek_bar);
        // The test takes the usable track as the bar's width less one thumb radius at each end.
        float radius = bar.getHeight() / 2f, track = bar.getWidth() - 2 * radius;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius, radius, 0));
        // x sits at 10200/45000 of the track, which is 10.2 s. The screen shows whole seconds and
        // keeps the 30-second window, so the end shows 00:00:40.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, radius + track * 10200 / 45000, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, radius + track * 10200 / 45000, radius, 0));
        assertEquals("00:00:10", text(R.id.starttext));
        assertEquals("00:00:40", text(R.id.endtext));

        screen.findViewById(R.id.use).performClick();
        // The message carries the path, then the start and end seconds, joined by #.
        assertEquals(Collections.singletonList("UIManager.AddMusic(" + LONG + "#10#40)"), unityMessages());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShortTrackIsSentWholeAndTheEarlierPreviewIsReleased() {
        row(0).performClick();
        MediaPlayer first = screen.mediaPlayer;
        row(1).performClick();
        // END means the first MediaPlayer was released when the second row was chosen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(View.GONE, screen.findViewById(R.id.btmbg).getVisibility());
        screen.findViewById(R.id.use).performClick();
        // A track with no range bar is sent with 0 and 0 as start and end.
        assertEquals(Collections.singletonList("UIManager.AddMusic(" + SHORT + "#0#0)"), unityMessages());
    }

    @Test
    public void useBeforeAnyTrackAsksForOneAndBackTellsUnity() {
        screen.findViewById(R.id.use).performClick();
        assertEquals("Select Music", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.imageViewBack).performClick();
        assertEquals(Collections.singletonList("UIManager.SetMusicNothingnew(s)"), unityMessages());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRowChoosesItsOwnTrackOnALaterVisit() {
        // A fresh screen with only SHORT puts it at row 0, so the tap must pick the row's current
        // track and not one from the earlier list.
        registerMedia(new Object[]{3, SHORT, 0, "", 0});
        screen = Robolectric.buildActivity(MBIX_audiolist.class).setup().get();
        row(0).performClick();
        assertEquals(SHORT, MBIX_util.apath);
    }
}
