/*
 * Shows the first image in MBIX_Utils.myUri in a crop view and lets the user turn it by quarter
 * turns. On save it writes the crop as a JPEG into an img_temp folder under external storage and
 * passes that path, joined to MBIX_util.bundlename, to Unity. onCreate sizes the buttons, creates
 * the folder, picks a 1:1 or 9:16 frame from MBIX_util.crop and reads the EXIF orientation of
 * MBIX_MainActivity.picturePath. The save and restore button handlers share positionInfo, so
 * restore reapplies whatever the most recent save captured.
 */
package com.misalio.musicbeatvideomaker.croper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misalio.musicbeatvideomaker.MBIX_MainActivity;
import com.misalio.musicbeatvideomaker.MBIX_Utils;
import com.misalio.musicbeatvideomaker.MBIX_util;
import com.misalio.musicbeatvideomaker.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MBIX_CropActivity extends Activity {
    public static final String TAG = "MBIX_CropActivity";

    ImageView tvSave;
    ImageView tvCancel;
    ImageView crop, rotate;
   TextView title;
    File imgDir;

    private MBIX_ImageCropView imageCropView;

    /**
     * Crop view position snapshot from getPositionInfo, taken by onClickSaveButton and reapplied
     * by onClickRestoreButton; it stays null until the first snapshot.
     */
    private float[] positionInfo;
    /**
     * Sets the three-digit number in the saved file name; nothing in this class changes it.
     */
    public int position=0;

    public int anglepo=0;
    int[] angle = {0, 90, 180, 360};

    /**
     * Holds 0, 90, 180 or 270 degrees, set only from the EXIF orientation tag; any other tag value
     * leaves it at 0.
     */
    int rotationAngle = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbix_activity_crop);

        imageCropView = findViewById(R.id.image);
        tvSave = findViewById(R.id.save);
        tvCancel = findViewById(R.id.cancel);
        crop = findViewById(R.id.crop);
        rotate = findViewById(R.id.rotate);
        // Integer division makes this true only for widths 1080 to 1087: 1079*150/1080 is 149 and
        // 1088*150/1080 is 151. Those screens get a fixed height of 136.
        if (getResources().getDisplayMetrics().widthPixels * 150 / 1080 == 150) {
            // Both buttons share this one LayoutParams object, so they always get the same size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 150 / 1080, 136);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            crop.setLayoutParams(layoutParams);
            rotate.setLayoutParams(layoutParams);

        } else {
            // Heights are scaled from a 1920 reference. A 1920-pixel screen gives
            // (1920-60)*136/1920 = 131, and a 1280 screen takes the else branch for 1280*136/1920
            // = 90. A 720-wide screen gets width 100.
            if (getResources().getDisplayMetrics().heightPixels > 1280) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 150 / 1080, (getResources().getDisplayMetrics().heightPixels - 60) * 136 / 1920);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                crop.setLayoutParams(layoutParams);
                rotate.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 150 / 1080, getResources().getDisplayMetrics().heightPixels * 136 / 1920);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                crop.setLayoutParams(layoutParams);
                rotate.setLayoutParams(layoutParams);
            }
        }
        title = findViewById(R.id.title);

        // Saved crops go under the external storage root, in a folder named after the app's name
        // string; the result of mkdirs is not checked.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String appName = getResources().getString(R.string.app_name);
        imgDir = new File(root + "/" + appName + "/img_temp");

        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }

        getIntent();

        // finish() only schedules closing, so after a NullPointerException the rest of onCreate,
        // listeners included, still runs.
        try {
            imageCropView.setImageFilePath(this, MBIX_Utils.myUri.get(0));
            if (MBIX_util.crop) {
                imageCropView.setAspectRatio(1, 1);
            } else {
                imageCropView.setAspectRatio(9, 16);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            MBIX_CropActivity.this.finish();
        }
        try {
            ExifInterface ei = new ExifInterface(MBIX_MainActivity.picturePath);
            String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as 0, which matches none of the three rotate cases
            // below.
            int orientation = orientString != null ? Integer.parseInt(orientString) : 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

        } catch (IOException e) {
            e.printStackTrace();

        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the view itself by 90 degrees with View.setRotation; 270+90 reaches 360
                // and is reset to 0, so the angle cycles 0, 90, 180, 270.
                float rotate = imageCropView.getRotation() + 90;
                if(rotate == 360){
                    imageCropView.setRotation(0);
                }else{
                    imageCropView.setRotation(rotate);
                }
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MBIX_CommonUtility.disableDoubleClick(view);
                // Saving is skipped while the crop view reports a scale change in progress, so a
                // crop is never taken mid-gesture.
                if (imageCropView.isChangingScale()) {
                    return;
                }
                Bitmap cropped = imageCropView.getCroppedImage();
                if (cropped != null) {
                    // The name comes from position, so position 0 writes img000.jpg. Any earlier
                    // file with that name is deleted and replaced.
                    File croppedFile = new File(imgDir,
                            String.format("img%03d.jpg", position));
                    OutputStream outStream = null;
                    try {
                        if (croppedFile.exists()) {
                            croppedFile.delete();
                        }
                        outStream = new FileOutputStream(croppedFile);
                        // Quality 100 keeps the JPEG as close to the cropped bitmap as the format
                        // allows.
                        cropped.compress(Bitmap.CompressFormat.JPEG, 100,
                                outStream);
                        outStream.close();
                        System.gc();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MBIX_CropActivity.this, "Cropping failed !!", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MBIX_CropActivity.this, "Cropping failed !!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The shared path becomes the file path, then '#', then the bundle name, e.g.
                    // ".../img_temp/img000.jpg#" followed by MBIX_util.bundlename; Unity receives
                    // this combined string.
                    MBIX_MainActivity.picturePath=croppedFile.getAbsolutePath() + "#" + MBIX_util.bundlename;
                    MBIX_CropActivity.this.finish();

                    // Calls the AddedPhotoimage method on Unity's UIManager object with the
                    // combined path.
                    UnityPlayer.UnitySendMessage("UIManager", "AddedPhotoimage",MBIX_MainActivity.picturePath);
                    MBIX_CropActivity.this.finish();

				} else {
					Toast.makeText(MBIX_CropActivity.this, "Cropping failed !!", Toast.LENGTH_SHORT).show();
				}

            }
        });



    }


    /**
     * Returns true when either side of the view bitmap is at least the crop size. A 800x2000
     * bitmap with a 1000x1000 crop passes on height alone.
     */
    private boolean isPossibleCrop(int cropWidth, int cropHeight) {
        Bitmap bitmap = imageCropView.getViewBitmap();

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth >= cropWidth || bitmapHeight >= cropHeight) {
            return true;
        }
        return false;
    }


    /**
     * Writes the bitmap as pic_crop.jpg in the app's external files folder at quality 40,
     * replacing any earlier file. It then asks the media scanner to index the file. The file is
     * returned at once, before scanning ends; on an early exception it may be null.
     */
    public File bitmapConvertToFile(Bitmap myBitmap) {
        FileOutputStream fos = null;
        File f = null;
        try {
            f = new File(getExternalFilesDir(null), "pic_crop.jpg");
            if (!f.exists()) {
                Log.i(TAG, "bitmapConvertToFile: file not exist");
            }
            fos = new FileOutputStream(f);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);


            MediaScannerConnection.scanFile(this,
                    new String[]{f.getAbsolutePath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {

                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, final Uri uri) {
                            // The scan callback is not on the UI thread, so setting the result
                            // with the scanned content Uri and finishing are posted back to it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setData(uri);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed here whether or not compress or the scan request
            // threw.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * Reads the MediaStore DATA column from the first row the content resolver returns for the
     * Uri. The path is logged only when it is non-empty.
     */
    private String uriToPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        cursor.moveToFirst();
        String photoUri = cursor.getString(cursor.getColumnIndex(proj[0]));
        cursor.close();
        if (!TextUtils.isEmpty(photoUri)) {
            Log.v(TAG, "SELECT_PICTURE... " + photoUri);
        }
        return photoUri;
    }

    /**
     * Stores the current crop position for the restore button, and enables that button if it
     * exists and is disabled.
     */
    public void onClickSaveButton(View view) {
        positionInfo = imageCropView.getPositionInfo();

        View btnRestore = findViewById(R.id.restore_btn);

        if (null != btnRestore && !btnRestore.isEnabled()) {
            btnRestore.setEnabled(true);
        }
    }

    /**
     * Puts the crop view back to the position captured by the last onClickSaveButton.
     */
    public void onClickRestoreButton(View view) {
        imageCropView.applyPositionInfo(positionInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        finish();
    }
}
