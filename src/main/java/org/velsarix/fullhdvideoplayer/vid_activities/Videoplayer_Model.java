/*
 * Holds one ad-config entry parsed by the splash screen from the service's data array. The fields
 * are public and start at 0 or an empty string, so any value whose setter has not run reads as
 * that default. The splash fills an entry through the setters, and its loadInterstitialAd reads
 * the two AdMob ids straight from the fields.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

public class Videoplayer_Model {

    public int checkimpression = 0;
    public String clickAdTime = "";
    public String admobAppId = "";
    public String admobInterId = "";
    public String fbBannerId = "";
    public String fbPlayerInterId = "";

    /**
     * The int field is boxed into an Integer on return.
     */
    public Integer getCheckImpression() {
        return checkimpression;
    }

    /**
     * Unboxing happens here, so passing a null Integer throws NullPointerException.
     */
    public void setCheckImpression(Integer checkimpression) {
        this.checkimpression = checkimpression;
    }

    public void setPlayerAdTime(String playerAdTime) {
    }

    public void setClickAdTime(String clickAdTime) {
        this.clickAdTime = clickAdTime;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public void setAdmobInterId(String admobInterId) {
        this.admobInterId = admobInterId;
    }

    public String getClickAdTime() {
        return clickAdTime;
    }

    public void setFbBannerId(String fbBannerId) {
        this.fbBannerId = fbBannerId;
    }

    public void setFbPlayerInterId(String fbPlayerInterId) {
        this.fbPlayerInterId = fbPlayerInterId;
    }

    public void setFbClickInterId(String fbClickInterId) {
    }
}
