/*
 * Lets the user pick images from two gallery pages and turns the picks into numbered slide JPEGs.
 * A ViewPager holds two GalleryFragment pages, albums and all photos. The Next button copies the
 * all-photos selection into the shared MBIX_Utils lists and sends the first path to the crop
 * screen. nextClick instead runs a task chain: GetSelection, then PrepareImageForSave and
 * SaveScaleBitmap in turn for each path in MBIX_Utils.myUri, all stepping through the shared cnt,
 * length, pd and MBIX_Utils.bitmap. Static flags such as MBIX_util.txtedit decide whether shared
 * selections are reset on entry and what Back does.
 */
package com.misalio.musicbeatvideomaker.tablayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hiren.beet.Louvre;
import com.hiren.beet.home.GalleryActivity;
import com.hiren.beet.home.GalleryFragment;
import com.misalio.musicbeatvideomaker.MBIX_MainActivity;
import com.misalio.musicbeatvideomaker.MBIX_Theme_List;
import com.misalio.musicbeatvideomaker.MBIX_Utils;
import com.misalio.musicbeatvideomaker.MBIX_util;
import com.misalio.musicbeatvideomaker.R;
import com.misalio.musicbeatvideomaker.Util.BitmapCompression;
import com.misalio.musicbeatvideomaker.Util.PreferenceManager;
import com.misalio.musicbeatvideomaker.croper.MBIX_CropActivity;
import com.misalio.musicbeatvideomaker.dbhelper.AssetsDataBaseHelper;
import com.misalio.musicbeatvideomaker.model.MBIX_ImageSelect;
import com.misalio.musicbeatvideomaker.multipleimageselect.activities.MBIX_HelperActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MBIX_HomeTab extends MBIX_HelperActivity implements GalleryFragment.Callbacks {

    /**
     * Indexed by pager position in getPageTitle, so its order must match the fragment order in
     * TabPagerAdapter.getItem.
     */
    CharSequence Titles[] = {"ALBUM", "PHOTO"};

    ImageView btnBack,btnNext;
    int length;
    /**
     * Replaced over time: onCreate shows a "Loading..." spinner, and GetSelection swaps in a
     * horizontal bar; onResume and the task chain dismiss whichever one is current.
     */
    ProgressDialog pd;
    int screenwidth, screenheight;
    /**
     * Static, so other classes read it after onCreate has filled it with a path under the app's
     * private files directory.
     */
    public static String camfastPath = "";
    public static String camranderPath = "";
    TextView tv,tv_title;
    TextView imgCount;
    File imgDir;
    String imgpath;
    private GalleryFragment mFragmentAlbum;
    private GalleryFragment mFragmentAll;

    boolean isClicked;
    ImageLoader imageLoader;
    LinearLayout llayout;
    RelativeLayout layoutToolbar;
    ImageView iv_photos, iv_album;


    /**
     * The Next click assigns MBIX_Utils.myUri itself to this field, so later clears of that shared
     * list also empty this one.
     */
    ArrayList<String> imglist = new ArrayList<>();
    boolean doScale = false;
    AssetsDataBaseHelper db = null;
    /**
     * Index into MBIX_Utils.myUri of the image being processed, shared by PrepareImageForSave and
     * SaveScaleBitmap, and reset to 0 by GetSelection and at the end of a run.
     */
    int cnt = 0;
    /**
     * Intent keys are built from GalleryActivity's package name, so callers must use the same
     * strings for the extras to be read here.
     */
    private static final String EXTRA_MAX_SELECTION = GalleryActivity.class.getPackage().getName() + ".extra.MAX_SELECTION";
    private static final String EXTRA_MEDIA_TYPE_FILTER = GalleryActivity.class.getPackage().getName() + ".extra.MEDIA_TYPE_FILTER";
    private static final String EXTRA_SELECTION = GalleryActivity.class.getPackage().getName() + ".extra.SELECTION";
    private static final String TITLE_STATE = "title_state";
    private static final int DEFAULT_MAX_SELECTION = 1;
    /**
     * Resolved against getFilesDir by getFFmpeg and getFFprobe; the names are kept as they are.
     */
    private static final String FFMPEG_FILE_NAME = "NatCamFastRead.so";
    private static final String FFPROBE_FILE_NAME = "NatCamRenderDispatch.so";
    PowerManager.WakeLock wl;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so this closes the "Loading..." spinner as soon as the
        // screen is active.
        pd.dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbix_activity_hometab);
        // Only the paths are computed here; no file is created or checked.
        camfastPath = getFFmpeg(MBIX_HomeTab.this).getAbsolutePath();

        camranderPath = getFFprobe(MBIX_HomeTab.this).getAbsolutePath();

        imageLoader = ImageLoader.getInstance();

        tv_title = findViewById(R.id.tv_title);
        iv_photos = findViewById(R.id.iv_photos);
        iv_album = findViewById(R.id.iv_album);

        tv_title.setText("Gallery");

        viewPager = findViewById(R.id.pager);
        // Adapter and pager are also published in static fields of MBIX_Universal. getItem returns
        // mFragmentAlbum and mFragmentAll, which are assigned further down, so they must be set
        // before the pager first asks for its pages.
        MBIX_Universal.fadt = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(MBIX_Universal.fadt);
        MBIX_Universal.vobj = viewPager;


        btnNext = findViewById(R.id.btnNext);
        btnBack = findViewById(R.id.btn_back);
        layoutToolbar = findViewById(R.id.layoutToolbar);

        // Each tab icon switches the page and swaps both icons, so exactly one of them shows as
        // selected.
        iv_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                iv_photos.setImageResource(R.drawable.photos_select);
                iv_album.setImageResource(R.drawable.album_unselect);
            }
        });

        iv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                iv_photos.setImageResource(R.drawable.photos_unselect);
                iv_album.setImageResource(R.drawable.album_select);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Reads the current item on every scroll-state change, so icons also follow swipes
                // and not just taps.
                int position = viewPager.getCurrentItem();
                if (position == 0) {
                    iv_photos.setImageResource(R.drawable.photos_unselect);
                    iv_album.setImageResource(R.drawable.album_select);
                }

                else if(position == 1){
                    iv_photos.setImageResource(R.drawable.photos_select);
                    iv_album.setImageResource(R.drawable.album_unselect);
                }



            }
        });


         btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the all-photos fragment's selection is read; picks held by the album
                // fragment don't reach the shared lists.
                final List<Uri> mSelection = mFragmentAll.getSelection();
                // Both shared lists are cleared and refilled with uri.getPath() values, so they
                // hold file paths, not Uri strings.
                MBIX_Utils.myUri.clear();
                MBIX_Utils.tempuri.clear();
                for(Uri uri : mSelection){
                    MBIX_Utils.myUri.add(uri.getPath());
                    MBIX_Utils.tempuri.add(uri.getPath());
                }
                // For example, with Louvre.totalphoto at 5 and 3 picks, the toast shows and
                // nothing is handed on.
                if (MBIX_Utils.myUri.size() < Louvre.totalphoto) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Select atleast "+Louvre.totalphoto+" Images ...", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    imglist = MBIX_Utils.myUri;

                    String root = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                    String appName = getResources().getString(R.string.app_name);

                    // Ensures <external root>/<app name>/img_temp exists before the crop screen
                    // opens.
                    imgDir = new File(root + "/" + appName + "/img_temp");
                    if (!imgDir.exists()) {
                        imgDir.mkdirs();
                    }
                    // Only the first selected path goes to the crop screen. finish() before
                    // startActivity still launches it, and this screen leaves the back stack.
                    MBIX_MainActivity.picturePath=MBIX_Utils.myUri.get(0);
                    finish();
                    Intent i = new Intent(MBIX_HomeTab.this, MBIX_CropActivity.class);
                    startActivity(i);
                }
            }
        });

        setLayout();
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("Loading...");
        pd.show();

        final Intent intent = getIntent();

        mFragmentAlbum = new GalleryFragment();
        // Without the extra, both fragments allow up to 900 picks, and any passed selection is
        // given to both.
        mFragmentAlbum.setMaxSelection(intent.getIntExtra(EXTRA_MAX_SELECTION, 900));
        if (intent.hasExtra(EXTRA_SELECTION)) {
            mFragmentAlbum.setSelection((List<Uri>) intent.getSerializableExtra(EXTRA_SELECTION));
        }


        mFragmentAll = new GalleryFragment();
        // Only the all-photos fragment gets type 1.
        mFragmentAll.type = 1;
        mFragmentAll.setMaxSelection(intent.getIntExtra(EXTRA_MAX_SELECTION, 900));
        if (intent.hasExtra(EXTRA_SELECTION)) {
            mFragmentAll.setSelection((List<Uri>) intent.getSerializableExtra(EXTRA_SELECTION));
        }

        // On the first entry, while txtedit is false, every shared list and the fragment selection
        // are reset. The flag is set first, so later entries keep earlier picks, and onBackPressed
        // checks it too.
        if (!MBIX_util.txtedit) {
            MBIX_util.txtedit = true;
            // A RuntimeException thrown here is caught with no action, and txtedit stays true.
            try {
                MBIX_Utils.myUri.clear();
                MBIX_Utils.tempuri.clear();
                MBIX_Utils.selectedImagesUri.clear();
                MBIX_Utils.createImageList.clear();
                MBIX_Utils.imageUri.clear();
                mFragmentAll.replaceSelections(new ArrayList<Uri>(), new HashMap<Uri, Bitmap>());


            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a hint to the runtime to collect garbage; nothing waits on it.
        System.gc();
    }

    /**
     * Blocks repeat taps for 2000 ms through isClicked. A reset is posted on every call, including
     * calls that were blocked. Three shared lists are cleared before GetSelection starts, so the
     * saved slides are numbered from a clean list.
     */
    public void nextClick() {

        if (!isClicked) {
            if (MBIX_Utils.createImageList != null && MBIX_Utils.createImageList.size() > 0) {
                MBIX_Utils.createImageList.clear();
            }
            if (MBIX_Utils.selectedImagesUri != null
                    && MBIX_Utils.selectedImagesUri.size() > 0) {
                MBIX_Utils.selectedImagesUri.clear();
            }
            if (MBIX_Utils.selectImageList != null
                    && MBIX_Utils.selectImageList.size() > 0) {
                MBIX_Utils.selectImageList.clear();
            }
            new GetSelection().execute();

            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();

            isClicked = true;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 2000);
    }

    /**
     * Fixed two-page adapter that hands the pager the fragments built in onCreate.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        final int PAGE_COUNT = 2;

        Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // A position other than 0 or 1 would throw ArrayIndexOutOfBoundsException; getCount
            // keeps the pager within that range.
            return Titles[position];
        }


        @Override
        public void startUpdate(final ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return mFragmentAlbum;

                case 1:

                    return mFragmentAll;

                default:

                    return null;
            }
        }


        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-add every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }


    ViewPager viewPager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so the album page reloads after every return from
        // a started activity, including MBIX_AlbumImagesActivity.
        mFragmentAlbum.refreshMe();
    }
    @Override
    public void onMediaClick(@NonNull final View v, final View view, final long bucketId, final int position) {
    }

    @Override
    public void onBucketClick(long bucketId, String bucketName) {
        Intent intent = new Intent(MBIX_HomeTab.this, MBIX_AlbumImagesActivity.class);
        // The bucket id is sent as a long under "bucketid"; the bucket name is not passed on.
        intent.putExtra("bucketid", bucketId);
        startActivityForResult(intent, 0);
    }
    /**
     * Builds MBIX_Utils.selectImageList from the picked entries in MBIX_Utils.imageUri, then
     * starts the prepare/save chain if MBIX_Utils.myUri has any paths.
     */
    private class GetSelection extends AsyncTask<Void, Void, Boolean> {
        int llength;

        @Override
        protected void onPreExecute() {

            try {
                // If construction throws, db keeps its earlier value (null the first time).
                // SaveScaleBitmap's catch then turns a null db into a failed save.
                db = new AssetsDataBaseHelper(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No maximum is set, so the bar uses the default of 100, matching the percentage
            // SaveScaleBitmap writes.
            pd = new ProgressDialog(MBIX_HomeTab.this);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.show();
            // Size is captured on the UI thread before the loop, so the loop runs over that many
            // entries.
            llength = MBIX_Utils.imageUri.size();
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            for (int i = 0; i < llength; i++) {
                int libSize = MBIX_Utils.imageUri.get(i).imgUri.size();
                for (int j = 0; j < libSize; j++) {
                    // A negative imgPos marks an entry that isn't picked. For example, positions
                    // 2, -1 and 0 add two MBIX_ImageSelect items.
                    int position = MBIX_Utils.imageUri.get(i).imgUri.get(j).imgPos;
                    if (position >= 0) {
                        MBIX_ImageSelect imgSelect = new MBIX_ImageSelect();
                        // Reads and then advances the stored counter, so index ids keep growing
                        // across runs and never restart at zero.
                        imgSelect.indexId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(imgSelect.indexId + 1);

                        imgSelect.imgId = MBIX_Utils.imageUri.get(i).imgUri.get(j).imgId;
                        imgSelect.imgUri = MBIX_Utils.imageUri.get(i).imgUri.get(j).imgUri.toString();
                        imgSelect.cropIndex = -1;
                        imgSelect.imgPos = position;
                        MBIX_Utils.selectImageList.add(imgSelect);
                    }
                }
            }

            // The count of images to process comes from myUri, not from selectImageList built
            // above.
            length = MBIX_Utils.myUri.size();
            if (length > 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {

                // After nextClick empties createImageList, this gives 1, so the first slide is
                // named slide_00001.jpg.
                MBIX_Utils.imgCount = MBIX_Utils.createImageList.size() + 1;
                if (MBIX_Utils.imgCount == 0) {
                    MBIX_Utils.imgCount = 1;
                }
                cnt = 0;
                // Only the width is used later: each image is fitted into a screenwidth by
                // screenwidth square.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                screenwidth = displaymetrics.widthPixels;
                screenheight = displaymetrics.heightPixels;
                new PrepareImageForSave().execute();
            } else {
                if (pd != null) {
                    pd.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the shared bitmap as a JPEG at quality 70 into <MBIX_Utils.getPath>/temp and returns
     * the new file's absolute path.
     */
    private String saveImage() {

        String path = MBIX_Utils.getPath(getApplicationContext());
        File newDir = new File(path + "/temp");
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        // The number is zero-padded to five digits with Locale.US, so the digits are always ASCII
        // and names sort in order. imgCount advances even when the write below fails; a failed
        // write throws, so its path is not returned.
        File file = new File(newDir, "slide_" + String.format(Locale.US, "%05d", MBIX_Utils.imgCount) + ".jpg");
        MBIX_Utils.imgCount++;
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            MBIX_Utils.bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);

            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return file.getAbsolutePath();

    }

    /**
     * Saves the current shared bitmap as one slide and records its path in the database. get(cnt)
     * is the path just added only while createImageList was empty when the run began, as nextClick
     * leaves it. Any exception, including a null db, returns false, and a false result ends the run
     * with an error, as a failed prepare does.
     */
    class SaveScaleBitmap extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                MBIX_Utils.createImageList.add(saveImage());
                db.addImageDetail(MBIX_Utils.createImageList.get(cnt));
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Creating MBIX_Image ", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Example with length 3: cnt 0 sets progress 0 and moves to 1; cnt 1 sets 33 and moves
            // to 2; cnt 2 ends the run. The bar never shows 100 before it is dismissed.
            if (cnt < length - 1) {

                pd.setProgress((cnt * 100) / length);

                cnt++;
                new PrepareImageForSave().execute();
            } else {
                cnt = 0;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // The field is not set to null, so it still points at the recycled bitmap until
                // the next decode replaces it.
                if (MBIX_Utils.bitmap != null) {
                    MBIX_Utils.bitmap.recycle();
                }


                if (MBIX_Utils.selectImageList.size() > 0) {
                    MBIX_Utils.selectImageList.clear();
                }
            }
        }
    }

    /**
     * Uses xdpi, the physical horizontal density, not the density bucket. For example, 10 dp at
     * xdpi 320 gives round(10 × 320 / 160) = 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Decodes the image at myUri[cnt] and scales it into MBIX_Utils.bitmap, ready for
     * SaveScaleBitmap.
     */
    class PrepareImageForSave extends AsyncTask<Boolean, Void, Boolean> {

        String path;
        String mLastPath = "";
        int newwidth, newheight;
        int x, y;
        boolean isDuplicate;

        @Override
        protected void onPreExecute() {
            // Path is read on the UI thread before the background step, using the current cnt.
            path = MBIX_Utils.myUri.get(cnt);
            isDuplicate = false;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (isDuplicate) {
                Log.i("isDuplicate", "TRUE");
                return false;
            }
            File f = new File(path);

            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first decode reads only the bounds. From them a sample size is picked for a
                // screenwidth by screenwidth target, so the second decode loads a reduced bitmap.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), o); // 1st

                o.inSampleSize = BitmapCompression.calculateInSampleSize(o, screenwidth, screenwidth);
                o.inJustDecodeBounds = false;

                // The previous slide's bitmap is recycled first, so at most one decoded image is
                // held before the new one loads.
                if (MBIX_Utils.bitmap != null) {
                    MBIX_Utils.bitmap.recycle();
                    MBIX_Utils.bitmap = null;
                }
                MBIX_Utils.bitmap = BitmapFactory.decodeFile(f.getPath(), o); // 2nd
                // Called with the MediaStore content Uri for the same file; getImageContentUri may
                // insert a MediaStore row for it.
                BitmapCompression.adjustImageOrientationUri(getApplicationContext(), getImageContentUri(getApplicationContext(), new File(MBIX_Utils.myUri.get(cnt))));

                // A null decode gets one more attempt with the same options; a second null fails
                // this image and ends the run.
                if (MBIX_Utils.bitmap == null) {
                    MBIX_Utils.bitmap = BitmapFactory.decodeFile(f.getPath(), o);
                }
                if (MBIX_Utils.bitmap == null) {
                    return false;
                }
            } catch (Exception e) {
                Log.i("Background", "TRUE");
                e.printStackTrace();
                e.getMessage();
                return false;
            }

            int W = MBIX_Utils.bitmap.getWidth();
            int H = MBIX_Utils.bitmap.getHeight();

            // Fits the image inside the square, keeping its aspect ratio. For example, screenwidth
            // 1080 and a 2000×1500 bitmap give 1080×810, with y = (1080 − 810) / 2 = 135.
            // Multiplying before dividing keeps integer precision.
            if (W > H) {
                newwidth = screenwidth;
                newheight = (screenwidth * H / W);

                x = 0;
                y = (screenwidth - newheight) / 2;
            } else {
                newheight = screenwidth;
                newwidth = (screenwidth * W / H);

                y = 0;
                x = (screenwidth - newwidth) / 2;
            }
            // Only the new size is applied here; x and y are computed but not passed to this call.
            MBIX_Utils.bitmap = Bitmap.createScaledBitmap(MBIX_Utils.bitmap, newwidth, newheight, true);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Success goes on to saving. Failure closes the dialog and the whole activity,
                // dropping the rest of the run.
                new SaveScaleBitmap().execute();
            } else {
                if (pd != null) {
                    pd.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Error in Creating MBIX_Image ", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file path and returns its content Uri.
     * If there is no row and the file exists, inserts one and returns the insert's Uri; otherwise
     * returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // For example, a row with id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. The
            // cursor is closed before returning.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With txtedit set, Back only notifies Unity and closes. Otherwise it clears every shared
        // selection list and goes back to the theme list.
        if (MBIX_util.txtedit) {
             // Unity calls method "SetMusicNothingnew" on GameObject "UIManager" with the argument
             // "s".
             UnityPlayer.UnitySendMessage("UIManager", "SetMusicNothingnew","s");
            finish();
        } else {
            super.onBackPressed();
            MBIX_Utils.myUri.clear();
            MBIX_Utils.tempuri.clear();
            MBIX_Utils.selectedImagesUri.clear();
            MBIX_Utils.createImageList.clear();

            MBIX_Utils.imageUri.clear();
            mFragmentAll.replaceSelections(new ArrayList<Uri>(), new HashMap<Uri, Bitmap>());
            Intent i = new Intent(this, MBIX_Theme_List.class);
            // CLEAR_TOP removes any activities above an existing theme list instance in its task;
            // NEW_TASK lets it start outside the current task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Shows a toast with the new count each time the selection changes.
     */
    public void onSelectionUpdated(int selectionCount) {
        Toast.makeText(getApplicationContext(),"selected "+selectionCount+" images select",Toast.LENGTH_SHORT).show();
    }

    public void onMaxSelectionReached() {
        // Tells the user the limit from Louvre.totalphoto has been reached.
        Toast.makeText(getApplicationContext(),"max "+Louvre.totalphoto+" images select",Toast.LENGTH_SHORT).show();
    }
    public void onWillExceedMaxSelection() {

    }

    /**
     * Sizes are scaled from a 1080×1920 reference. For example, a 720 px wide screen makes each
     * tab icon 361 × 720 / 1080 = 240 px wide. The 60 px margins are raw pixels and don't scale.
     */
    void setLayout() {
        RelativeLayout.LayoutParams btnBackparam = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 150 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 150 / 1920);
        btnBackparam.addRule(RelativeLayout.CENTER_VERTICAL);



        RelativeLayout.LayoutParams btnBackparam1 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 150 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 150 / 1920);
        btnBackparam1.addRule(RelativeLayout.CENTER_VERTICAL);
        btnBackparam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        LinearLayout.LayoutParams albumParam = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 361 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 100 / 1920);
        albumParam.leftMargin = 60;
        iv_album.setLayoutParams(albumParam);


        LinearLayout.LayoutParams photoParam = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 361 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 100 / 1920);
        photoParam.rightMargin = 60;
        iv_photos.setLayoutParams(photoParam);


        LinearLayout.LayoutParams viewPagerParm = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 1080 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 178 / 1920);

    }
    /**
     * Starts this screen from the given activity; the shared selection state is reset only when
     * onCreate finds txtedit false.
     */
    public static void Call(Activity context) {
        if (MBIX_util.txtedit) {
            MBIX_util.txtedit = true;
        }
        Intent intent = new Intent(context,MBIX_HomeTab.class);
        context.startActivity(intent);
    }
    /**
     * Both helpers only build a File under getFilesDir with a fixed name; they don't check that it
     * exists.
     */
    static File getFFmpeg(Context context) {
        return new File(context.getFilesDir(), FFMPEG_FILE_NAME);
    }
    static File getFFprobe(Context context) {
        return new File(context.getFilesDir(), FFPROBE_FILE_NAME);
    }
}
