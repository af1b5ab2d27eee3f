package com.misalio.musicbeatvideomaker.tablayout;

import android.support.v4.view.ViewPager;

/**
 * The gallery's pager and its adapter, reachable from anywhere.
 */
public class MBIX_Universal {

    public static MBIX_HomeTab.TabPagerAdapter fadt;
    public static ViewPager vobj;
}
