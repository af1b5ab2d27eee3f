/*
 * Shows each file name as a one-line list row and sends a tap on a row to the owning
 * MBIX_audiolist screen with that row's position.
 */
package com.misalio.musicbeatvideomaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The music list: one row for each file name; a tap on row N chooses that track.
 */
public class MBIX_AudioAdapter extends ArrayAdapter<String> {

    private final MBIX_audiolist activity;

    public MBIX_AudioAdapter(MBIX_audiolist activity, ArrayList<String> fileNames) {
        super(activity, android.R.layout.simple_list_item_1, fileNames);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The listener is set again on every getView call because a recycled row still carries the
        // listener of its earlier position. The final position captured here binds each tap to the
        // index shown.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.callIntent(position);
            }
        });
        return row;
    }
}
