/*
 * Carries one track's music metadata across a Parcel. writeToParcel writes the eight fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. The public CREATOR
 * rebuilds instances through that constructor, both singly and as arrays.
 */
package com.bridania.xdplayer.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Music metadata of a MediaFileInfo: MediaStore ids and tags, plus what the app's music_storage
 * table keeps (rate, thumb id). Travels inside MediaFileInfo's Parcel.
 */
public class ExMusicInfo implements Parcelable {
    /** MediaStore audio _id. */
    public int id;
    public String artist;
    public int artistId;
    public String album;
    public int albumId;
    /** kbit/s */
    public int bitrate;
    public int rate;
    public int thumbId;

    public ExMusicInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every field after the change.
     */
    protected ExMusicInfo(Parcel in) {
        id = in.readInt();
        artist = in.readString();
        artistId = in.readInt();
        album = in.readString();
        albumId = in.readInt();
        bitrate = in.readInt();
        rate = in.readInt();
        thumbId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(artist);
        dest.writeInt(artistId);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeInt(bitrate);
        dest.writeInt(rate);
        dest.writeInt(thumbId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels the class.
     */
    public static final Creator<ExMusicInfo> CREATOR = new Creator<ExMusicInfo>() {
        @Override
        public ExMusicInfo createFromParcel(Parcel in) {
            return new ExMusicInfo(in);
        }

        @Override
        public ExMusicInfo[] newArray(int size) {
            return new ExMusicInfo[size];
        }
    };
}
