/*
 * Shows a list of online songs as cards, tracks each song's download state, and hands finished
 * downloads to Unity. Each holder's constructor sizes its card by scaling a 1080x1920 design to
 * the real screen. onBindViewHolder rotates border colours and picks the download, progress or
 * "use" look from MBIX_util.dwvideo and the model's flag and percentage. Tapping a card's download
 * icon either sends cached files under .umbit/data to the Unity "UIManager" object and closes the
 * activity, or starts a chain: DownloadTask fetches the mp3 and the overlay png, and then
 * DownloadImageTask fetches the jpg. The tasks write progress into the shared albumList items and
 * call notifyDataSetChanged so that binding redraws them.
 */
package com.misalio.musicbeatvideomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MBIX_AlbumsAdapter extends RecyclerView.Adapter<MBIX_AlbumsAdapter.MyViewHolder> {

    String overlayurl;
    /**
     * Gets the card's position appended each time a download starts for it. Repeated taps add the
     * same position again.
     */
    public ArrayList<Integer> pos = new ArrayList<Integer>();
    private Activity mContext;
    /**
     * Held by reference and not copied. Binding reads these items, and the download tasks change
     * their flag and percentage, which drives what each card shows.
     */
    private ArrayList<MBIX_Model_online> albumList;
    /**
     * Parallel to cardBorders: the same index picks a matching name background and border, so
     * colorIndex must stay within 0..3.
     */
    int[] nameBackgrounds = new int[]{R.drawable.green_name_bg, R.drawable.pink_name_bg, R.drawable.yellow_name_bg, R.drawable.blue_name_bg};

    int[] cardBorders = new int[]{R.drawable.green_border, R.drawable.pink_border, R.drawable.yellow_border, R.drawable.blue_border};
    /**
     * Position of the last card whose download icon was tapped.
     */
    int selectedPosition = 0;
    /**
     * Advanced on every bind rather than derived from position, so a card's colour depends on the
     * order in which cards were bound.
     */
    int colorIndex = 0;
    /**
     * Set by DownloadTask on its background thread and cleared when a task finishes. While it is
     * true, binding leaves card colours as they are.
     */
    boolean downloading = false;

    /**
     * Holds one card's views and resizes them in the constructor, so every size is fixed when the
     * holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public TextView protext;
        LinearLayout rl, rlpb;
        RelativeLayout rlmain;
        public TextView protextshare;
        ProgressBar pb;
        ProgressBar pbshare;
        public ImageView thumbnail, overflow, loadimage, share, download;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            protext = view.findViewById(R.id.tv);
            pb = view.findViewById(R.id.circularProgressbar);
            protextshare = view.findViewById(R.id.tvshare);
            pbshare = view.findViewById(R.id.circularProgressbarshare);
            thumbnail = view.findViewById(R.id.thumbnail);
            loadimage = view.findViewById(R.id.loadimage);
            rl = view.findViewById(R.id.rl);
            rlmain = view.findViewById(R.id.rlmain);
            share = view.findViewById(R.id.share);
            download = view.findViewById(R.id.download);
            // Scales the 536x848 design card to the screen. At width 1080, 1080*536/1080 = 536 and
            // the fixed height 848 is used. At width 720 and height 1280 the card is 357x565,
            // because 385920/1080 and 1085440/1920 both truncate.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080 == 536) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080, 848);
                rlmain.setLayoutParams(params1);
            } else {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 848 / 1920);
                rlmain.setLayoutParams(params1);
            }
            // Same scaling for the 500x80 name bar, which is pinned to the card bottom with
            // 25-pixel margins on both paths. For example, width 720 and height 1280 give 333x53.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080 == 500) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080, 80);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.rightMargin = 25;
                params.leftMargin = 25;
                params.bottomMargin = 25;
                rl.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 80 / 1920);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.rightMargin = 25;
                params.leftMargin = 25;
                params.bottomMargin = 25;
                rl.setLayoutParams(params);
            }
            // Share, download and both progress bars share one square-design size of 98. When the
            // width is not the 1080 design, the height comes from the screen height.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080 == 98) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080, 98);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                share.setLayoutParams(params);
                download.setLayoutParams(params);
                pb.setLayoutParams(params);
                pbshare.setLayoutParams(params);


            } else {
                // On screens taller than 1280, 60 pixels come off the height before scaling.
                // Height 2340 gives 2280*98/1920 = 116, while height 1280 gives 1280*98/1920 = 65.
                if (mContext.getResources().getDisplayMetrics().heightPixels > 1280) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080, (mContext.getResources().getDisplayMetrics().heightPixels - 60) * 98 / 1920);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    pb.setLayoutParams(params);
                    pbshare.setLayoutParams(params);
                    download.setLayoutParams(params);
                    share.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 98 / 1920);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    pb.setLayoutParams(params);
                    pbshare.setLayoutParams(params);
                    download.setLayoutParams(params);
                    share.setLayoutParams(params);
                }
            }
        }
    }


    /**
     * The activity is kept because the download-icon handler calls finish on it after handing
     * files to Unity.
     */
    public MBIX_AlbumsAdapter(Activity mContext, ArrayList<MBIX_Model_online> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        pd = new ProgressDialog(mContext);
    }

    /**
     * The item ID is simply the adapter position.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type. RecyclerView then recycles
        // a holder only for the same position, so the per-holder sizing and colour stay with one
        // item.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every card inflates the same layout and is sized in MyViewHolder's
        // constructor.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mbix_album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The last "/" segment of the stored path is the song's display title. For example,
        // "a/Song/abc" shows "abc".
        String str = albumList.get(position).getStrpath();
        String[] s = str.split("/");

        // Colours are only assigned while no download is running. The index is reset to 0 once it
        // passes 3, before use, so it always indexes the four-entry arrays.
        if (downloading == false) {
            if (colorIndex > 3) {
                colorIndex = 0;
            }
            holder.rlmain.setBackgroundResource(cardBorders[colorIndex]);
            holder.rl.setBackgroundResource(nameBackgrounds[colorIndex]);
            colorIndex++;
        }
        holder.title.setText(s[s.length - 1]);
        // An entry is added to dwvideo once the image download has finished. Its presence shows
        // the "use" icon instead of the download icon.
        if (MBIX_util.dwvideo.contains(albumList.get(position).prefname + ".mp3")) {
            holder.pb.setVisibility(View.GONE);
            holder.loadimage.setVisibility(View.GONE);
            holder.protext.setVisibility(View.GONE);
            holder.download.setVisibility(View.VISIBLE);
            holder.download.setImageResource(R.drawable.use);

        } else if (albumList.get(position).getflag() == true) {
            holder.download.setVisibility(View.GONE);
            holder.pb.setVisibility(View.GONE);
            holder.loadimage.setVisibility(View.VISIBLE);
            holder.protext.setVisibility(View.VISIBLE);
            holder.pb.setProgress(Integer.parseInt(albumList.get(position).getPercentage()));
            holder.protext.setText(albumList.get(position).getPercentage() + "%");
        } else {
            holder.download.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            holder.loadimage.setVisibility(View.GONE);
            holder.protext.setVisibility(View.GONE);
            holder.download.setImageResource(R.drawable.download_unpress);
        }

        // Builds the thumbnail path by replacing every "Song" in the path with "Image" and the
        // last segment with prefname, then adding ".jpg". For example, "a/Song/abc" with prefname
        // "p1" becomes "a/Image/p1.jpg".
        String path = albumList.get(position).getStrpath().replace("Song", "Image").replace(s[s.length - 1], albumList.get(position).getPrefname()) + ".jpg";
        Glide.with(mContext).load(path).asBitmap().into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records only which thumbnail was tapped; this tap starts nothing else.
                thumbnailPosition = position;

            }
        });

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // The remote mp3 is the stored path plus ".mp3". The local copy is named after
                // prefname, not after the remote name.
                String path = albumList.get(position).getStrpath() + ".mp3";
                String name = albumList.get(position).getPrefname();
                // Static shared state: read back when building imgpath for Unity.
                MBIX_util.bundlename = name;
                // All three local files, mp3, jpg and png, live in .umbit/data under external
                // storage and share the prefname base name.
                File sfile = new File(Environment.getExternalStorageDirectory() + "/" + ".umbit" + "/" + "data" + "/" + name + ".mp3");
                File sfilepng = new File(Environment.getExternalStorageDirectory() + "/" + ".umbit" + "/" + "data" + "/" + name + ".png");
                // Only when mp3, jpg and png all exist is the song used directly; any missing file
                // leads to a fresh download of all three.
                if (sfile.exists()) {
                    MBIX_util.audiopath = sfile.getAbsolutePath();
                    File f = new File(Environment.getExternalStorageDirectory() + "/" + ".umbit" + "/" + "data" + "/" + name + ".jpg");
                    if (f.exists()) {
                        if (sfilepng.exists()) {
                            // Everything is cached locally: hand image, overlay and audio to Unity
                            MBIX_util.imgpath = f.getAbsolutePath() + "#" + MBIX_util.bundlename+"#"+sfilepng.getAbsolutePath();
                            // UnitySendMessage passes one string to a method on the named Unity
                            // object. The image message carries jpg path, bundle name and png path
                            // joined by "#".
                            UnityPlayer.UnitySendMessage("UIManager", "AddPhotoimage", MBIX_util.imgpath);
                            UnityPlayer.UnitySendMessage("UIManager", "SetMusicUrl", MBIX_util.audiopath);
                            // Closing the activity returns control to Unity; return skips the rest
                            // of the handler.
                            mContext.finish();
                            return;
                        } else {
                            // Removing the dwvideo entry and setting the flag makes the next bind
                            // show progress instead of the "use" icon.
                            MBIX_util.dwvideo.remove(name + ".mp3");
                            albumList.get(position).setflag(true);
                            Toast.makeText(mContext, "Data not find:Download again", Toast.LENGTH_LONG).show();
                            File saveDir = new File(Environment.getExternalStorageDirectory() + "/" + ".umbit", "data");
                            if (!saveDir.exists()) {
                                saveDir.mkdirs();
                            }
                            MBIX_util.audiopath = sfile.getAbsolutePath();
                            // Arguments must be, in order: remote mp3 URL string, local mp3 path
                            // string, and an Integer position. DownloadTask casts each one by
                            // index.
                            new DownloadTask(mContext).execute(path, sfile.getAbsolutePath(), position);
                            holder.pb.setVisibility(View.INVISIBLE);
                            holder.loadimage.setVisibility(View.INVISIBLE);
                            holder.protext.setText("Please Wait");
                            pos.add(position);
                        }
                    } else {

                        MBIX_util.dwvideo.remove(name + ".mp3");
                        albumList.get(position).setflag(true);

                        Toast.makeText(mContext, "Data not find:Download again", Toast.LENGTH_LONG).show();
                        File saveDir = new File(Environment.getExternalStorageDirectory() + "/" + ".umbit", "data");
                        if (!saveDir.exists()) {
                            saveDir.mkdirs();
                        }
                        MBIX_util.audiopath = sfile.getAbsolutePath();
                        new DownloadTask(mContext).execute(path, sfile.getAbsolutePath(), position);
                        holder.pb.setVisibility(View.INVISIBLE);
                        holder.loadimage.setVisibility(View.INVISIBLE);
                        holder.protext.setText("Please Wait");
                        pos.add(position);
                    }

                } else {

                    // The mp3 itself is missing, so the download starts without the "Data not
                    // find" toast shown in the other two branches.
                    MBIX_util.dwvideo.remove(name + ".mp3");
                    albumList.get(position).setflag(true);
                    File saveDir = new File(Environment.getExternalStorageDirectory() + "/" + ".umbit", "data");
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    MBIX_util.audiopath = sfile.getAbsolutePath();
                    new DownloadTask(mContext).execute(path, sfile.getAbsolutePath(), position);
                    holder.pb.setVisibility(View.INVISIBLE);
                    holder.loadimage.setVisibility(View.INVISIBLE);
                    holder.protext.setText("Please Wait");
                    pos.add(position);
                }


            }
        });

    }

    private void showPopupMenu(View view) {
    }

    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // One card per album entry; an empty list shows no cards.
        return albumList.size();
    }

    /**
     * This task downloads the mp3, then the overlay png. While it runs, downloading is true, which
     * freezes card colours. Its successful completion starts DownloadImageTask for the jpg.
     */
    private class DownloadTask extends AsyncTask<Object, String, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Position of the song being fetched. It is set from the third argument and used on the UI
         * thread to update that item.
         */
        int position;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... sUrl) {
            // Raised here on the background thread, so colour rotation pauses from this point
            // until a task's onPostExecute clears it.
            downloading = true;
            // sUrl[2] must be an Integer; this cast runs outside the try, so a wrong type is not
            // turned into an error string.
            position = (Integer) sUrl[2];
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {

                URL url = new URL((String) sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 ends the task with a message string, which
                // onPostExecute treats as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                // getContentLength returns -1 when the size is unknown. Progress is then never
                // published, though the file is still written.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                File file = new File((String) sUrl[1]);
                // Each file is written under a .part name and renamed once complete, so an
                // interrupted download leaves no file that looks whole.
                output = new FileOutputStream(file.getPath() + ".part");
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // A cancelled task returns null; AsyncTask then calls onCancelled instead of
                    // onPostExecute.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // Uses long arithmetic so total*100 cannot overflow. For example, 2048 of 8192
                    // bytes publishes "25".
                    if (fileLength > 0)
                        publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                try {
                    output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                new File(file.getPath() + ".part").renameTo(file);

                if (connection != null)
                    connection.disconnect();

                // Then fetch the overlay image that belongs to the song
                String path = albumList.get(position).getStrpath();
                String[] s = path.split("/");
                // Overlay URL: every "Song" becomes "Overlays" and the last segment becomes
                // prefname plus ".png". For example, "a/Song/abc" with prefname "p1" becomes
                // "a/Overlays/p1.png".
                String overlayPath = path.replace("Song", "Overlays").replace(s[s.length - 1], albumList.get(position).getPrefname() + ".png");
                try {
                    URL oUrl = new URL(overlayPath);

                    connection = (HttpURLConnection) oUrl.openConnection();
                    connection.connect();
                    position = (Integer) sUrl[2];
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    int fileoLength = connection.getContentLength();
                    input = connection.getInputStream();


                    // The png is saved beside the mp3, in the same .umbit/data folder, so the
                    // cached-file check on tap can find it.
                    File file2 = new File(file.getParent(), albumList.get(position).getPrefname() + ".png");
                    output = new FileOutputStream(file2.getPath() + ".part");
                    byte odata[] = new byte[4096];
                    long ototal = 0;
                    int ocount;
                    while ((ocount = input.read(odata)) != -1) {
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        ototal += ocount;
                        if (fileoLength > 0)
                            publishProgress("" + (int) (ototal * 100 / fileoLength));
                        output.write(odata, 0, ocount);
                    }
                    output.close();
                    new File(file2.getPath() + ".part").renameTo(file2);

                } catch (Exception ep) {
                    // An overlay failure is reported as an error even though the mp3 has already
                    // been renamed into place.
                    return ep.toString();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }


            } catch (Exception e) {
                // Bad URLs, I/O errors and the like all become the exception's text, which signals
                // failure to onPostExecute.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }

            // Null means both files were fetched; onPostExecute takes null as success.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The overlay download publishes its own 0..100 sequence, so the stored percentage
            // climbs to 99 for the mp3 and then starts again for the png.
            String number = values[0];
            // Hold at 99% until the image download has finished too
            if (number.equalsIgnoreCase("100")) {
                albumList.get(position).setPercentage("99");
            } else {
                albumList.get(position).setPercentage(number);
            }
            // Rebinds every card, so the card whose flag is true redraws its percentage text and
            // progress value.
            notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String result) {
            notifyDataSetChanged();
            if (result != null) {
                // Clearing the flag makes the next bind show the download icon again, and clearing
                // downloading resumes colour rotation.
                albumList.get(position).setflag(false);
                downloading = false;
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                return;
            } else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            }
            // Image URL: every "Song" becomes "Image" and the last segment becomes prefname plus
            // ".jpg", matching the thumbnail path built in onBindViewHolder.
            String path = albumList.get(position).getStrpath();
            String[] s = path.split("/");
            String overlayPath = path.replace("Song", "Image").replace(s[s.length - 1], albumList.get(position).getPrefname() + ".jpg");


            // Local jpg target in .umbit/data. imgpath is set to this path alone, without the
            // "#"-joined parts used when handing off to Unity.
            File f = new File(Environment.getExternalStorageDirectory() + "/" + ".umbit" + "/" + "data" + "/" + albumList.get(position).getPrefname() + ".jpg");

            MBIX_util.imgpath = f.getAbsolutePath();
            // Chains the jpg download; downloading stays true until that task finishes.
            new DownloadImageTask(mContext).execute(overlayPath, f.getAbsolutePath(), position);


        }

    }

    /**
     * This task downloads the jpg. When it finishes it records the song as downloaded, clears
     * downloading and stores the final percentage for its position; on an error the card offers the
     * download again.
     */
    private class DownloadImageTask extends AsyncTask<Object, String, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Position of the song whose jpg is fetched, taken from the third argument.
         */
        int position;

        public DownloadImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(Object... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            // sUrl[2] must be an Integer; this cast also runs before the try.
            position = (Integer) sUrl[2];
            try {

                URL url = new URL((String) sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                File file = new File((String) sUrl[1]);
                output = new FileOutputStream(file.getPath() + ".part");
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0)
                        publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                output.close();
                new File(file.getPath() + ".part").renameTo(file);
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Only triggers a rebind, which redraws the stored percentage.
            notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String result) {
            notifyDataSetChanged();
            // Cleared on both success and failure, so colour rotation resumes whichever way the
            // chain ends.
            downloading = false;
            if (result != null) {
                albumList.get(position).setflag(false);
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                // Adding the dwvideo entry makes the next bind show the "use" icon, and a later
                // tap finds all three files cached.
                MBIX_util.dwvideo.add(albumList.get(position).getPrefname() + ".mp3");
                albumList.get(position).setPercentage("100");
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            }


        }

    }

    ProgressDialog pd;
    /**
     * Holds the position of the last tapped thumbnail, written by the thumbnail click handler.
     */
    int thumbnailPosition;


}
