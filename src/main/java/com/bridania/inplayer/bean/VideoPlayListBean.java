package com.bridania.inplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.xdplayer.content.RecentMediaStorage;

/**
 * One entry of a play list: a video or a song, with what the lists and the players show of it and
 * the resume data copied from RecentMediaStorage. Travels in intents ("playList", "curData"), so it
 * is Parcelable; the Parcel order is the field order below.
 */
public class VideoPlayListBean implements Parcelable {
    public String path;
    /** Display name (file name, or song title for music). */
    public String name;
    public boolean isAudio;
    /** Milliseconds; -1 while not yet known. */
    public long duration;
    public long size;
    /** Epoch milliseconds of the file's last change. */
    public long dateModified;

    // music metadata (MediaStore ids; mediaId is the audio _id)
    public String artist;
    public String album;
    public int albumId;
    public int mediaId;
    /** kbit/s */
    public int bitrate;

    // resume data from RecentMediaStorage
    public RecentMediaStorage.ExInfo exInfo;
    public long lastPosition;
    public long lastPlayedTime;
    /** Id of the RecentMediaStorage record the resume data came from, -1 for none. */
    public int dbBeanId = -1;

    /** Shuffle bookkeeping of the play queue: -1 once the entry has been played. */
    public int playedFlag;
    public int type;

    // network stream and its artwork (cast)
    public String url;
    public String imageUrl;

    public VideoPlayListBean() {
    }

    protected VideoPlayListBean(Parcel in) {
        path = in.readString();
        name = in.readString();
        isAudio = in.readByte() != 0;
        duration = in.readLong();
        size = in.readLong();
        dateModified = in.readLong();
        artist = in.readString();
        album = in.readString();
        albumId = in.readInt();
        mediaId = in.readInt();
        bitrate = in.readInt();
        exInfo = in.readParcelable(RecentMediaStorage.ExInfo.class.getClassLoader());
        lastPosition = in.readLong();
        lastPlayedTime = in.readLong();
        dbBeanId = in.readInt();
        playedFlag = in.readInt();
        type = in.readInt();
        url = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeByte((byte) (isAudio ? 1 : 0));
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeInt(mediaId);
        dest.writeInt(bitrate);
        dest.writeParcelable(exInfo, flags);
        dest.writeLong(lastPosition);
        dest.writeLong(lastPlayedTime);
        dest.writeInt(dbBeanId);
        dest.writeInt(playedFlag);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoPlayListBean> CREATOR = new Creator<VideoPlayListBean>() {
        @Override
        public VideoPlayListBean createFromParcel(Parcel in) {
            return new VideoPlayListBean(in);
        }

        @Override
        public VideoPlayListBean[] newArray(int size) {
            return new VideoPlayListBean[size];
        }
    };
}
