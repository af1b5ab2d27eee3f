/*
 * Drives the home picker screen on a media store of three photos: beach in album 10 (Holidays),
 * and dog and cat in album 20 (Pets). Page 0 of the static pager adapter is the album grid and
 * page 1 the photo grid. Tests tap cells and press Next or Back, then check the static picked list
 * and picture path, the activity started, toasts and Unity messages. The nextClick tests poll
 * until the background work ends, then check the slide files and database rows. All photos and
 * media rows are made fresh in setUp before the screen is built.
 */
package com.misalio.musicbeatvideomaker.tablayout;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.hiren.beet.Louvre;
import com.hiren.beet.home.GalleryFragment;
import com.misalio.musicbeatvideomaker.MBIX_MainActivity;
import com.misalio.musicbeatvideomaker.MBIX_Utils;
import com.misalio.musicbeatvideomaker.MBIX_util;
import com.misalio.musicbeatvideomaker.R;
import com.misalio.musicbeatvideomaker.croper.MBIX_CropActivity;
import com.misalio.musicbeatvideomaker.dbhelper.AssetsDataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.misalio.musicbeatvideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MBIX_HomeTabTest {

    String beach, dog, cat;
    MBIX_HomeTab home;

    @Before
    public void setUp() throws Exception {
        MBIX_util.txtedit = false;
        // Next needs this many picks, so a single tapped photo is enough, and pressing Next with
        // none picked shows the toast.
        Louvre.totalphoto = 1;
        beach = writePhoto("beach.jpg", 640, 480);
        dog = writePhoto("dog.jpg", 300, 400);
        cat = writePhoto("cat.jpg", 200, 200);
        registerMedia(new Object[]{1, beach, 10, "Holidays", 0}, new Object[]{2, dog, 20, "Pets", 90},
                new Object[]{3, cat, 20, "Pets", 0});
        home = Robolectric.buildActivity(MBIX_HomeTab.class).setup().get();
    }

    /**
     * Each pager item is a fragment whose view is its grid.
     */
    GridView page(int position) {
        return (GridView) MBIX_Universal.fadt.getItem(position).getView();
    }

    /**
     * populateItems builds the grid's child views so that getChildAt(position) has a view to
     * click. The position doubles as the item id.
     */
    static void tap(GridView grid, int position) {
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void pickAndNextOpensTheCropScreen() {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The photo grid lists all three photos; with this data, position 1 is the dog photo.
        assertEquals(3, page(1).getCount());
        tap(page(1), 1);
        home.findViewById(R.id.btnNext).performClick();

        // Next turns the picks into plain paths in myUri, sets the first as the picture path,
        // opens the crop screen and closes home.
        assertEquals(Collections.singletonList(dog), MBIX_Utils.myUri);
        assertEquals(dog, MBIX_MainActivity.picturePath);
        assertEquals(MBIX_CropActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tooFewPicksShowAToastAndStay() {
        home.findViewById(R.id.btnNext).performClick();

        assertEquals("Select atleast 1 Images ...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aPhotoPickedInAnAlbumJoinsTheSelection() {
        // The album grid has one cell per album, so 2. Position 1 is Pets, and tapping it opens
        // the album screen with bucket 20.
        assertEquals(2, page(0).getCount());
        tap(page(0), 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(20L, intent.getLongExtra("bucketid", 0));

        // Built from the started intent, the album screen's fragment lists only bucket 20's two
        // photos; position 1 there is the cat.
        MBIX_AlbumImagesActivity album = Robolectric.buildActivity(MBIX_AlbumImagesActivity.class, intent).setup().get();
        GalleryFragment fragment = (GalleryFragment) album.getSupportFragmentManager().getFragments().get(0);
        GridView grid = (GridView) fragment.getView();
        assertEquals(2, grid.getCount());
        tap(grid, 1);
        // The picks live in the gallery's list shared by every fragment, so once the album closes
        // and home gets the result, home's Next sees the cat.
        album.onBackPressed();
        shadowOf(home).receiveResult(intent, 0, null);

        home.findViewById(R.id.btnNext).performClick();
        assertEquals(Collections.singletonList(cat), MBIX_Utils.myUri);
    }

    @Test
    public void tabIconsFollowTapsAndSwipes() {
        ImageView album = home.findViewById(R.id.iv_album);
        ImageView photos = home.findViewById(R.id.iv_photos);
        photos.performClick();
        // Tapping the photos icon moves the pager to page 1 and swaps both icons' images.
        assertEquals(1, MBIX_Universal.vobj.getCurrentItem());
        assertEquals(R.drawable.photos_select, shadowOf(photos.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.album_unselect, shadowOf(album.getDrawable()).getCreatedFromResId());

        // A pager change made without a tap must still flip the icons back.
        MBIX_Universal.vobj.setCurrentItem(0, true);
        assertEquals(R.drawable.photos_unselect, shadowOf(photos.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.album_select, shadowOf(album.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backTellsUnityAndCloses() {
        home.findViewById(R.id.btn_back).performClick();

        assertEquals(Collections.singletonList("UIManager.SetMusicNothingnew(s)"), unityMessages());
        assertTrue(home.isFinishing());
    }

    @Test
    public void nextClickSavesEachPhotoAsAScaledSlide() throws Exception {
        MBIX_Utils.myUri.addAll(Arrays.asList(beach, dog));
        // The picks go straight into myUri. nextClick works in the background, so the test waits
        // for its progress dialog to close.
        home.nextClick();
        final File temp = new File(MBIX_Utils.getPath(home), "temp");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        int width = home.getResources().getDisplayMetrics().widthPixels;
        assertEquals(Arrays.asList(new File(temp, "slide_00001.jpg").getPath(), new File(temp, "slide_00002.jpg").getPath()),
                MBIX_Utils.createImageList);
        BitmapFactory.Options landscape = bounds(MBIX_Utils.createImageList.get(0));
        // Beach is 640 by 480, which is 4:3, so its slide is the screen width wide and three
        // quarters of that tall. The dog's 300 by 400 becomes 400 by 300 once turned, also 4:3, so
        // its slide has the same size.
        assertEquals(width, landscape.outWidth);
        assertEquals(width * 3 / 4, landscape.outHeight);
        // The dog photo is recorded as turned by 90 degrees, so its slide stands upright.
        BitmapFactory.Options turned = bounds(MBIX_Utils.createImageList.get(1));
        assertEquals(width, turned.outWidth);
        assertEquals(width * 3 / 4, turned.outHeight);
        // One image_detail row is expected for each slide written.
        assertEquals(2, new AssetsDataBaseHelper(home).getReadableDatabase()
                .rawQuery("SELECT path FROM image_detail", null).getCount());
    }

    @Test
    public void aPhotoThatCannotBeDecodedEndsWithAnError() throws Exception {
        File notes = new File(new File(beach).getParent(), "notes.jpg");
        Files.write(notes.toPath(), "not a photo".getBytes());
        // Robolectric's decoder otherwise accepts any bytes. With this off, the text file fails to
        // decode, so the screen shows the error toast, finishes, and lists no slides.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MBIX_Utils.myUri.add(notes.getPath());
        home.nextClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        assertEquals("Error in Creating MBIX_Image ", ShadowToast.getTextOfLatestToast());
        assertTrue(MBIX_Utils.createImageList.isEmpty());
    }

    /**
     * inJustDecodeBounds fills only the width and height, without loading pixels.
     */
    static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
