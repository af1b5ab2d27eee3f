package com.misalio.musicbeatvideomaker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The online themes in a two-column grid of cards. The themes' files lie on the theme server
 * under Song/, Image/ and Overlays/.
 */
public class MBIX_Theme_List extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<MBIX_Model_online> themes = new ArrayList<>();
        for (String name : getResources().getStringArray(R.array.theme_names)) {
            themes.add(new MBIX_Model_online(getString(R.string.theme_server) + "Song/" + name, name));
        }
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new MBIX_AlbumsAdapter(this, themes));
        setContentView(recyclerView);
    }
}
