/*
 * Exercises the crop screen through its buttons. setUp writes a 640 by 480 photo and makes it the
 * only entry of the shared picked list and the picture path, with the bundle name Birthday and the
 * crop flag on. Tests that need the other frame switch the flag off before opening. save() clicks
 * Save and checks for one Unity message that names the written file and ends in "#Birthday", and
 * that the screen finishes. It then decodes the file so tests can check its size.
 */
package com.misalio.musicbeatvideomaker.croper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.misalio.musicbeatvideomaker.MBIX_MainActivity;
import com.misalio.musicbeatvideomaker.MBIX_Utils;
import com.misalio.musicbeatvideomaker.MBIX_util;
import com.misalio.musicbeatvideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static com.misalio.musicbeatvideomaker.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MBIX_CropActivityTest {

    String photo;

    @Before
    public void setUp() throws Exception {
        photo = writePhoto("wide.jpg", 640, 480);
        // The list is static and outlives each test, so it is emptied before the photo goes in.
        MBIX_Utils.myUri.clear();
        MBIX_Utils.myUri.add(photo);
        MBIX_MainActivity.picturePath = photo;
        MBIX_util.bundlename = "Birthday";
        MBIX_util.crop = true;
    }

    /**
     * Builds and runs the activity through setup, so it reads the static values set just before,
     * including the crop flag at that moment.
     */
    MBIX_CropActivity open() {
        return Robolectric.buildActivity(MBIX_CropActivity.class).setup().get();
    }

    Bitmap save(MBIX_CropActivity crop) {
        crop.findViewById(R.id.save).performClick();
        // The first saved crop is expected as img000.jpg under BeatSlides/img_temp on external
        // storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "BeatSlides/img_temp/img000.jpg");
        assertEquals(Collections.singletonList("UIManager.AddedPhotoimage(" + saved.getAbsolutePath() + "#Birthday)"), unityMessages());
        assertTrue(crop.isFinishing());
        return BitmapFactory.decodeFile(saved.getPath());
    }

    @Test
    public void rotateTurnsTheSavedCropAndFourTurnsUndoIt() {
        MBIX_util.crop = false;
        MBIX_CropActivity crop = open();
        View image = crop.findViewById(R.id.image);
        // One quarter turn with the crop flag off: the view stands at 90 degrees, and the saved
        // image is 480 wide and 270 (480 * 9 / 16) tall, which is the 9:16 frame laid on its side.
        // The delta of 1 allows a pixel of rounding.
        crop.findViewById(R.id.rotate).performClick();
        assertEquals(90f, image.getRotation(), 0);
        Bitmap turned = save(crop);
        assertEquals(480, turned.getWidth());
        assertEquals(480 * 9 / 16, turned.getHeight(), 1);

        // Emptying the log lets the second save's check see a single Unity message rather than
        // two.
        ShadowLog.clear();
        MBIX_util.crop = true;
        crop = open();
        image = crop.findViewById(R.id.image);
        // Four quarter turns bring the rotation back to 0. With the crop flag on, the frame is
        // square, so the saved image is 480 by 480, the photo's short side.
        for (int i = 0; i < 4; i++) {
            crop.findViewById(R.id.rotate).performClick();
        }
        assertEquals(0f, image.getRotation(), 0);
        Bitmap saved = save(crop);
        assertEquals(480, saved.getHeight());
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void withoutTheCropFlagTheFrameIsNineBySixteen() {
        // With the crop flag off, the frame is 9:16 upright: 480 tall and 270 wide, give or take a
        // pixel.
        MBIX_util.crop = false;
        Bitmap saved = save(open());
        assertEquals(480, saved.getHeight());
        assertEquals(480 * 9 / 16, saved.getWidth(), 1);
    }

    @Test
    public void aSaveThatCannotBeWrittenSendsNothing() throws Exception {
        // A plain file named BeatSlides takes the place where the save folder must be made, so
        // writing fails. The screen then shows a toast, sends no message and stays open.
        new File(Environment.getExternalStorageDirectory(), "BeatSlides").createNewFile();
        MBIX_CropActivity crop = open();
        crop.findViewById(R.id.save).performClick();
        assertEquals("Cropping failed !!", ShadowToast.getTextOfLatestToast());
        assertTrue(unityMessages().isEmpty());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void cancelClosesWithNothingSent() {
        MBIX_CropActivity crop = open();
        crop.findViewById(R.id.cancel).performClick();
        assertTrue(crop.isFinishing());
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void restorePutsTheSnapshotBack() {
        MBIX_CropActivity crop = open();
        MBIX_ImageCropView image = crop.findViewById(R.id.image);
        View restore = crop.findViewById(R.id.restore_btn);
        // Restore is disabled until a snapshot has been taken.
        assertFalse(restore.isEnabled());
        crop.findViewById(R.id.snapshot_btn).performClick();
        assertTrue(restore.isEnabled());
        float[] snapshot = image.getPositionInfo();

        // A 40 pixel drag moves the image, so its position differs from the snapshot. Restore must
        // bring it back exactly, with a delta of 0.
        drag(image, 40);
        assertFalse(Arrays.equals(snapshot, image.getPositionInfo()));
        restore.performClick();
        assertArrayEquals(snapshot, image.getPositionInfo(), 0);
    }

    /**
     * Sends down at the view's centre, then a move and an up dx pixels to the right, 10 ms apart.
     * The events go through dispatchTouchEvent, so the view's own touch handling runs.
     */
    static void drag(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
