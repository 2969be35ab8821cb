/*
 * A Parcelable holder for a media URL and an optional display name, so it can travel in Intents
 * and Bundles; the Parcel constructor reads the two strings back in the order writeToParcel writes
 * them.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleMediaSource implements Parcelable {

    private String displayName;
    private String url = "";

    public static final Creator<SimpleMediaSource> CREATOR = new Creator<SimpleMediaSource>() {
        @Override
        public SimpleMediaSource createFromParcel(Parcel in) {
            return new SimpleMediaSource(in);
        }

        @Override
        public SimpleMediaSource[] newArray(int size) {
            return new SimpleMediaSource[size];
        }
    };

    /**
     * Reads displayName then url; this order must match writeToParcel, or the two values come back
     * swapped.
     */
    protected SimpleMediaSource(Parcel in) {
        this.displayName = in.readString();
        this.url = in.readString();

    }

    public SimpleMediaSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    /**
     *
     * @return DisplayName of the VideoFile
     *
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(displayName);
        dest.writeString(url);
    }
}
