/*
 * Holds process-wide static values shared across activities; apath is the selected audio path that
 * MBIX_audiolist writes in callIntent and reads for playback, trimming and its Unity messages.
 */
package com.misalio.musicbeatvideomaker;

import java.util.ArrayList;

public class MBIX_util {

    public static String APPDIRECTORY = "";
    public static String bundlename = "";
    public static String apath = "";
    public static String audiopath = "";
    public static String finalvideopath = "";
    public static String imgpath = "";

    public static String AppName = "Mbit";
    public static ArrayList<String> dwvideo= new ArrayList<>();
    public static ArrayList<String> swvideo= new ArrayList<>();

    public static  boolean crop = true;
    public static  boolean dat = false;
    public static  boolean vid = true;
    public static  boolean txtedit=false;


}
