/*
 * Holds one media file's metadata for lists and playback, and carries it between Android
 * components as a Parcelable. The setters keep derived fields in step with their sources. setPath
 * fills name and folder, and setSize fills sizeText. setDbBean takes the size from the attached
 * play record, which getLastPosition also reads for the resume point.
 */
package com.bridania.xdplayer.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

import app.playlist2.FileFormatter;

public class MediaFileInfo implements Parcelable {
    public String path;
    public String name;
    public int mediaType;

    /**
     * Stays -1 until setSize or setDbBean assigns a value.
     */
    public long size = -1;

    public long dateModified;
    public String sizeText = null;
    public boolean isFavorite = false;
    public long duration;

    public boolean isHidden;
    public String title;
    public String folder;
    public RecentMediaStorage.DBBean dbBean;
    public ExMusicInfo musicInfo;

    public MediaFileInfo() {

    }

    /**
     * The name is derived only while still null, so a name set earlier survives a later path
     * change. The folder is filled only when the file exists on disk; otherwise it keeps its
     * previous value.
     */
    public void setPath(String value) {
        //这里保存了文件的路径信息
        path = value;
        //设置文件名称
        if (name == null)
            name = FileFormatter.getFileName(value);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                folder = file.getParentFile().getAbsolutePath();
            }
        }
    }
    
    public void setSize(long value) {
        size = value;
        sizeText = app.playlist2.AppUtils.formatFileSize(value);
    }

    /** Milliseconds. */
    public void setDuration(long value) {
        duration = value;
    }

    /**
     * A null bean leaves size and sizeText unchanged.
     */
    public void setDbBean(RecentMediaStorage.DBBean bean) {
        dbBean = bean;
        if (dbBean != null) {
            setSize(dbBean.size);
        }
    }

    /**
     *  lastPosition 上一次放映的播放位置
     */
    public long getLastPosition() {
        // Returns 0, the start of the media, when no play record is attached.
        if (dbBean == null)
            return 0;
        return dbBean.lastPosition;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with folder last. Adding or
     * moving a field on one side without the other shifts every later read.
     */
    protected MediaFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        mediaType = in.readInt();
        size = in.readLong();
        dateModified = in.readLong();
        sizeText = in.readString();
        isFavorite = in.readByte() != 0;
        duration = in.readLong();
        isHidden = in.readByte() != 0;
        title = in.readString();
        dbBean = in.readParcelable(RecentMediaStorage.DBBean.class.getClassLoader());
        musicInfo = in.readParcelable(ExMusicInfo.class.getClassLoader());
        folder = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(mediaType);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeString(sizeText);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeLong(duration);
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(title);
        dest.writeParcelable(dbBean, flags);
        dest.writeParcelable(musicInfo, flags);
        dest.writeString(folder);
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };
}
