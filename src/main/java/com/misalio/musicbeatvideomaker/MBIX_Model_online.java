package com.misalio.musicbeatvideomaker;

/**
 * One online theme: strpath is its song's URL without the extension, prefbname its file name.
 */
public class MBIX_Model_online {

    String strpath;
    String prefbname;
    boolean flag;
    String precentagename = "0";

    public MBIX_Model_online(String strpath, String prefbname) {
        this.strpath = strpath;
        this.prefbname = prefbname;
    }

    public String getStrpath() {
        return strpath;
    }

    public String getPrefname() {
        return prefbname;
    }

    public boolean getflag() {
        return flag;
    }

    public void setflag(boolean flag) {
        this.flag = flag;
    }

    public String getPrecentagename() {
        return precentagename;
    }

    public void setPrecentagename(String precentagename) {
        this.precentagename = precentagename;
    }
}
