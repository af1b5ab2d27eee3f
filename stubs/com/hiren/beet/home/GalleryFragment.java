package com.hiren.beet.home;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the gallery picker library, which no registry serves. Type 1 shows a grid of the
 * device's photos, newest first (one album's only when the arguments hold a long "bucketid");
 * any other type shows the device's albums. The picks are one list shared by every instance,
 * each a file Uri, in pick order.
 */
public class GalleryFragment extends Fragment {

    public interface Callbacks {
        void onMediaClick(@NonNull View v, View view, long bucketId, int position);

        void onBucketClick(long bucketId, String bucketName);

        void onSelectionUpdated(int selectionCount);

        void onMaxSelectionReached();

        void onWillExceedMaxSelection();
    }

    private static final List<Uri> selection = new ArrayList<>();

    public int type;
    private int maxSelection = Integer.MAX_VALUE;
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Long> bucketIds = new ArrayList<>();
    private final ArrayList<String> bucketNames = new ArrayList<>();
    private GridView grid;
    private BaseAdapter adapter;

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public void setSelection(List<Uri> uris) {
        selection.clear();
        selection.addAll(uris);
    }

    public List<Uri> getSelection() {
        return new ArrayList<>(selection);
    }

    public void replaceSelections(List<Uri> uris, HashMap<Uri, Bitmap> bitmaps) {
        setSelection(uris);
        refreshMe();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new GridView(getActivity());
        grid.setNumColumns(type == 1 ? 3 : 2);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(getActivity());
                    cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                    ImageView image = new ImageView(getActivity());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView label = new TextView(getActivity());
                    label.setTextColor(Color.WHITE);
                    label.setBackgroundColor(0x99000000);
                    label.setGravity(Gravity.CENTER);
                    cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                Glide.with(GalleryFragment.this).load(new File(paths.get(position))).centerCrop().into((ImageView) cell.getChildAt(0));
                TextView label = (TextView) cell.getChildAt(1);
                if (type == 1) {
                    int pick = selection.indexOf(Uri.fromFile(new File(paths.get(position))));
                    label.setText(pick >= 0 ? String.valueOf(pick + 1) : "");
                    label.setVisibility(pick >= 0 ? View.VISIBLE : View.GONE);
                } else {
                    label.setText(bucketNames.get(position));
                }
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Callbacks callbacks = getActivity() instanceof Callbacks ? (Callbacks) getActivity() : null;
                if (type != 1) {
                    if (callbacks != null) {
                        callbacks.onBucketClick(bucketIds.get(position), bucketNames.get(position));
                    }
                    return;
                }
                Uri uri = Uri.fromFile(new File(paths.get(position)));
                if (selection.contains(uri)) {
                    selection.remove(uri);
                } else if (selection.size() >= maxSelection) {
                    if (callbacks != null) {
                        callbacks.onMaxSelectionReached();
                    }
                } else {
                    selection.add(uri);
                }
                adapter.notifyDataSetChanged();
                if (callbacks != null) {
                    callbacks.onMediaClick(grid, view, bucketIds.get(position), position);
                    callbacks.onSelectionUpdated(selection.size());
                }
            }
        });
        refreshMe();
        return grid;
    }

    /**
     * Reads the media store again and redraws the grid.
     */
    public void refreshMe() {
        if (grid == null) {
            return;
        }
        paths.clear();
        bucketIds.clear();
        bucketNames.clear();
        String where = null;
        String[] args = null;
        if (getArguments() != null && getArguments().containsKey("bucketid")) {
            where = MediaStore.Images.Media.BUCKET_ID + "=?";
            args = new String[]{String.valueOf(getArguments().getLong("bucketid"))};
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                where, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long bucketId = cursor.getLong(1);
                // The album grid has one cell for each bucket, shown with its newest photo.
                if (type == 1 || !bucketIds.contains(bucketId)) {
                    paths.add(cursor.getString(0));
                    bucketIds.add(bucketId);
                    bucketNames.add(cursor.getString(2));
                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }
}
