package com.misalio.musicbeatvideomaker;

/**
 * One online theme: strpath is its song's URL without the extension, prefname its file name.
 */
public class MBIX_Model_online {

    String strpath;
    String prefname;
    boolean flag;
    String percentage = "0";

    public MBIX_Model_online(String strpath, String prefname) {
        this.strpath = strpath;
        this.prefname = prefname;
    }

    public String getStrpath() {
        return strpath;
    }

    public String getPrefname() {
        return prefname;
    }

    public boolean getflag() {
        return flag;
    }

    public void setflag(boolean flag) {
        this.flag = flag;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
