/*
 * Carries one cast item's title, URLs, MIME type, duration and position across a Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.bridania.xdplayer.cast;

import android.os.Parcel;
import android.os.Parcelable;

public class CastMediaBean implements Parcelable {
    public String title;
    public String url;
    public String imageUrl;
    public long duration;
    public long position;
    public String mimeType;


    /**
     * Leaves every field null or 0 for the caller to fill.
     */
    public CastMediaBean(){

    }
    /**
     * The read order is three strings, two longs, then mimeType; changing one side alone shifts
     * every later field.
     */
    public CastMediaBean(Parcel in) {
        title = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        duration = in.readLong();
        position = in.readLong();
        mimeType = in.readString();
    }

    public static final Creator<CastMediaBean> CREATOR = new Creator<CastMediaBean>() {
        @Override
        public CastMediaBean createFromParcel(Parcel in) {
            return new CastMediaBean(in);
        }

        @Override
        public CastMediaBean[] newArray(int size) {
            return new CastMediaBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(imageUrl);
        parcel.writeLong(duration);
        parcel.writeLong(position);
        parcel.writeString(mimeType);
    }
}
