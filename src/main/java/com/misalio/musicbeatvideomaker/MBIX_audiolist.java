/*
 * Lists the device's music files from the media store, sorted by title and skipping paths that end
 * in "aac". It plays the picked track and, for tracks over 30 seconds, shows a range seek bar
 * whose lower thumb sets a 30-second window. callIntent stores the chosen path in MBIX_util.apath
 * and calls setAudio, which rebuilds the player and sets canSlice; the seek-bar listener keeps
 * start and end as whole-second strings. The use button sends the path to Unity's UIManager
 * through AddMusic, with "#start#end" or "#0#0" appended, and closes. TrimAudioTask has ffmpeg
 * copy that window into H.mp3 on external storage, then ScanTrimmedAudioTask gets it scanned and
 * sends its path to AddMusic.
 */
package com.misalio.musicbeatvideomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.misalio.musicbeatvideomaker.LoadFFMPEG.libabc.KwikDech_Util;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MBIX_audiolist extends Activity {
    /**
     * Whole seconds as decimal strings, "0" until the seek bar moves; used as ffmpeg's -ss/-to
     * values and in the AddMusic message.
     */
    String start = "0";
    String end = "0";
    IOException e;
    Process exec;
    TextView startText;
    TextView endText;
    Throwable th;
    /**
     * Last value durationToProgress returned, handed back for ffmpeg lines that carry no "time="
     * field.
     */
    int lastProgress;
    /**
     * Set in the constructor; matched against ffmpeg stderr lines such as "time=00:00:16.00".
     */
    String timePattern;
    /**
     * Final lower seek-bar value in milliseconds; setAudio starts playback here, and callIntent
     * resets it to 0 for each new track.
     */
    int minValue;
    ListAdapter adapter;
    /**
     * Static, so it outlives this activity. onCreate refills it beside fileNames, and callIntent
     * indexes it by list position.
     */
    public static ArrayList<String> path = new ArrayList();
    /**
     * Filled in step with path, so a list position indexes the same file in both.
     */
    ArrayList<String> fileNames = new ArrayList();
    MediaPlayer mediaPlayer;
    ImageView useButton, imageViewBack;
    RelativeLayout bottomLayout;
    CrystalRangeSeekbar sliceSeekBar;
    /**
     * True only when the last prepared track is over 30 seconds; decides whether the use button
     * appends the chosen window or "#0#0".
     */
    boolean canSlice = false;
    /**
     * Set by callIntent and cleared when the track fails to prepare; the use button only sends
     * music while it is true.
     */
    boolean clicked = false;
    long duration;

    public MBIX_audiolist() {
        super();
        timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        minValue = 0;
        lastProgress = 0;
    }

    private class TrimAudioTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp;

        private TrimAudioTask() {
            super();
        }
        @Override
        protected String doInBackground(String... arg0) {
            String[] command;

            // Removes an earlier H.mp3 first, because ffmpeg is run without -y and would otherwise
            // ask before overwriting the existing output.
            File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/H.mp3");
            if (f.exists()) {
                f.delete();
            }


            // Copies the streams without re-encoding ("-c copy"), from second start to second end
            // of MBIX_util.apath; for example, start "45" and end "75" give a 30-second clip.
            command = new String[]{MBIX_audiolist.this.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg", "-i", MBIX_util.apath + "", "-ss",
                    start, "-to", end, "-c", "copy", Environment.getExternalStorageDirectory().getAbsoluteFile() + "/H.mp3"
            };
            System.gc();
            try {
                exec = Runtime.getRuntime().exec(command);
                // Polls until ffmpeg exits, reading one stderr line per pass, since ffmpeg writes
                // its progress to stderr; the progress is only logged, as onProgressUpdate does
                // nothing.
                while (true) {
                    if (KwikDech_Util.isProcessCompleted(exec)) {
                        break;
                    }
                    try {
                        String readLine = new BufferedReader(new InputStreamReader(exec.getErrorStream())).readLine();
                        if (readLine != null) {
                            Log.e("processdoneeee", readLine);
                            Log.e("loggggggggg", (int) (((durationToProgress(readLine) * 75) / 100.0f)) + "" + "25");
                        }

                    } catch (IOException e) {
                        MBIX_audiolist.this.e = e;
                        e.printStackTrace();
                        KwikDech_Util.destroyProcess(exec);
                    }
                }
            } catch (IOException e) {
                exec = null;
                MBIX_audiolist.this.e = e;
                e.printStackTrace();
                KwikDech_Util.destroyProcess(exec);
            } catch (Throwable t) {
                exec = null;
                th = t;
                KwikDech_Util.destroyProcess(exec);
                t.printStackTrace();
            }
            // Ends the process on every path out of the try, including after a normal exit;
            // onPostExecute ignores the returned value.
            KwikDech_Util.destroyProcess(exec);
            return resp;

        }

        @Override
        protected void onPostExecute(String result) {


            progressDialog.dismiss();
            // Set on the UI thread before ScanTrimmedAudioTask starts, because that task reads
            // outputPath in both doInBackground and onPostExecute.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile()  +"/H.mp3";
            new ScanTrimmedAudioTask().execute();
        }

        @Override
        protected void onPreExecute() {
            // Modal dialog that stays up until onPostExecute dismisses it after ffmpeg exits.
            progressDialog = ProgressDialog.show(MBIX_audiolist.this,
                    "ProgressDialog",
                    "Please Wait  ");


        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }

    String outputPath;

    private class ScanTrimmedAudioTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp;

        private ScanTrimmedAudioTask() {
            super();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The scan runs asynchronously and its callback only logs; a second scan without a
            // callback and the gallery broadcast ask for the same file again.
            MediaScannerConnection.scanFile(MBIX_audiolist.this,
                    new String[]{outputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            Uri path = Uri.parse(outputPath);
            refreshAndroidGallery(path);


            MediaScannerConnection.scanFile(MBIX_audiolist.this, new String[]{outputPath}, null, null);

            // Also broadcasts for the "UnitedVideos" folder on KitKat and later; older versions
            // send a media-mounted broadcast for the whole external storage root instead.
            File file = new File(Environment.getExternalStorageDirectory(), "UnitedVideos");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            }
            return resp;

        }

        @Override
        protected void onPostExecute(String result) {


            // Repeats the scan on the UI thread, then sends only the trimmed file's path to Unity
            // with no "#start#end" suffix, because the file already holds just the window.
            progressDialog.dismiss();
            MediaScannerConnection.scanFile(MBIX_audiolist.this, new String[]{outputPath}, null, null);
            Uri path = Uri.parse(outputPath);
            refreshAndroidGallery(path);
            UnityPlayer.UnitySendMessage("UIManager", "AddMusic", outputPath );
            finish();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MBIX_audiolist.this,
                    "ProgressDialog",
                    "Wait for " + " seconds");


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbix_audio_list);
        mediaPlayer = new MediaPlayer();
        ListView listView = findViewById(R.id.llist);
        endText = findViewById(R.id.endtext);
        startText = findViewById(R.id.starttext);
        bottomLayout = findViewById(R.id.btmbg);
        useButton = findViewById(R.id.use);
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops playback with reset before leaving. With apath "/x/song.mp3", start "45"
                // and end "75", Unity gets "/x/song.mp3#45#75"; a track too short to slice gets
                // "/x/song.mp3#0#0".
                if (clicked) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.reset();
                    if (canSlice) {
                        UnityPlayer.UnitySendMessage("UIManager", "AddMusic", MBIX_util.apath + "#" + start + "#" + end);
                        finish();
                    } else {
                        UnityPlayer.UnitySendMessage("UIManager", "AddMusic", MBIX_util.apath + "#0#0");
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Select Music", Toast.LENGTH_SHORT).show();
                }

            }
        });


        sliceSeekBar = findViewById(R.id.seek_bar);
        // Stays hidden until setAudio finds a track longer than 30 seconds.
        bottomLayout.setVisibility(View.GONE);
        // path is static and outlives earlier instances, so it is emptied to stay index-aligned
        // with fileNames, which starts empty in each instance.
        path.clear();
        // Selects rows whose IS_MUSIC is not 0, ordered by title A to Z; the DATA column gives
        // each file's absolute path.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String audiopath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // The suffix test is case-sensitive and has no dot, so "song.AAC" stays in the
                    // list while any path ending in "aac" is dropped.
                    if (!audiopath.endsWith("aac")) {
                        path.add(audiopath);
                        String fname = audiopath.substring(audiopath.lastIndexOf("/") + 1);
                        fileNames.add(fname);
                    }
                    Log.e("list", audiopath);
                }
                adapter = new MBIX_AudioAdapter(this, fileNames);
                listView.setAdapter(adapter);
            }

            cursor.close();
        }
        // When the cursor is null or has no rows, adapter is still null here and the list shows
        // nothing.
        listView.setAdapter(adapter);
        initSliceSeekBar();
    }

    private void initSliceSeekBar() {
        // Fires while a thumb is dragged. The window end is always the lower value plus 30000 ms,
        // whatever maxValue is, and the player seeks along live. For example, min 45500 ms shows
        // "00:00:45" to "00:01:15" and stores start "45" and end "75", because integer division
        // drops the 500 ms.
        sliceSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                long endValue = minValue.intValue() + 30 * 1000;
                // Builds hh:mm:ss by taking away whole hours from the minutes and whole minutes
                // from the seconds.
                String time = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(minValue.intValue()),
                        TimeUnit.MILLISECONDS.toMinutes(minValue.intValue()) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(minValue.intValue())),
                        TimeUnit.MILLISECONDS.toSeconds(minValue.intValue()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(minValue.intValue())));
                String endtime = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(endValue),
                        TimeUnit.MILLISECONDS.toMinutes(endValue) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(endValue)),
                        TimeUnit.MILLISECONDS.toSeconds(endValue) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endValue)));
                start = (minValue.intValue() / 1000) + "";
                end = ((int) endValue / 1000) + "";
                mediaPlayer.seekTo(minValue.intValue());
                startText.setText(time);
                endText.setText(endtime);
            }
        });
        // Keeps only the released lower value, so the next setAudio call starts playback there.
        sliceSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                MBIX_audiolist.this.minValue = minValue.intValue();
            }
        });
    }

    /**
     * Gives "h:m:ss" with unpadded hours and minutes, leaving hours out when there are none. For
     * example, 3725000 ms gives 1 h, 125000 ms left gives 2 min, 5000 ms left gives 5 s, so the
     * result is "1:2:05"; 65000 ms gives "1:05".
     */
    public static String formateMilliSeccond(long milliSeconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;

        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Releases the previous player, builds a new one on each call and prepares it synchronously on
     * the calling thread, then plays from minValue. A track that cannot be prepared counts as not
     * chosen.
     */
    public void setAudio() {
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(MBIX_util.apath);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(minValue);
            mediaPlayer.start();
            duration = mediaPlayer.getDuration();

            // Integer seconds, so a 30900 ms track counts as 30 and cannot be sliced; at least
            // 31000 ms is needed.
            if ((duration / 1000) > 30) {
                canSlice = true;
                sliceSeekBar.setMinValue(0);
                // The range covers the whole track, and the 30000 ms gap keeps the two thumbs 30
                // seconds apart.
                sliceSeekBar.setMaxValue(duration);
                sliceSeekBar.setGap(30 * 1000);
                bottomLayout.setVisibility(View.VISIBLE);

            } else {
                canSlice = false;
                bottomLayout.setVisibility(View.GONE);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Clearing clicked makes the use button show "Select Music" rather than send a file
            // that failed to open.
            clicked = false;
        }
    }

    public void refreshAndroidGallery(Uri fileUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(fileUri);
            this.sendBroadcast(intent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Turns the last "time=HH:MM:SS.xx" match in an ffmpeg line into a percentage of 32 seconds.
     * For example, "time=00:00:16.00" gives 0*3600 + 0*60 + 16.00 = 16 s, and 16*100/32 = 50. A
     * line that has "time=" but no full match returns 0 and stores 0 as lastProgress.
     */
    private int durationToProgress(String cmdLine) {

        int progress = 0;
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(cmdLine);
        if (!TextUtils.isEmpty(cmdLine) && cmdLine.contains("time=")) {
            while (matcher.find()) {
                String durationTime = matcher.group();
                String substring = durationTime.substring(durationTime.lastIndexOf('=') + 1);
                String[] times = substring.split(":");
                //now got current time format :02:09:14
                Log.e("time", "totalSecond:" + substring);
                //02:09:14 to cal total seconds
                float totalSecond = Float.valueOf(times[0]) * 60 * 60 + Float.valueOf(times[1]) * 60 + Float.valueOf(times[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                progress = (int) ((totalSecond * 100f) / (32f));
                Log.i("progresssecond", "progresssecond:" + progress);

            }

            lastProgress = progress;
            return progress;


        }
        //if not contains 'time='  return last time
        Log.e("time", "not contain time " + cmdLine);
        return lastProgress;

    }


    /**
     * Opens the picker from any activity with no extras; the result reaches Unity through
     * UnitySendMessage, not an activity result.
     */
    public static void Call(Activity activity) {
        Intent intent = new Intent(activity, MBIX_audiolist.class);
        activity.startActivity(intent);
    }


    /**
     * Stops playback and tells Unity's UIManager (SetMusicNothingnew) that no track was chosen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer.isPlaying())
            mediaPlayer.reset();
        UnityPlayer.UnitySendMessage("UIManager", "SetMusicNothingnew", "s");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    /**
     * position must be a valid index into path, which follows the list order. minValue goes back
     * to 0 so the new track plays from its start; setAudio releases the old player and may clear
     * clicked again.
     */
    public void callIntent(int position) {
        clicked = true;
        MBIX_util.apath = path.get(position);
        if (mediaPlayer.isPlaying())
            mediaPlayer.reset();
        minValue = 0;
        setAudio();
    }
}
