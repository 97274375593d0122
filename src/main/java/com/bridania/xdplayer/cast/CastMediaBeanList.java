/*
 * Parcels one page of cast items with its page number, page size and title, nesting each
 * CastMediaBean through that class's CREATOR.
 */
package com.bridania.xdplayer.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CastMediaBeanList implements Parcelable {
    public final int page;
    public final int pageSize;
    public final String title;

    public final ArrayList<CastMediaBean> items;

    /**
     * Keeps the given list reference; the final field does not stop callers from changing its
     * contents.
     */
    public CastMediaBeanList(int page, int pageSize, ArrayList<CastMediaBean> items, String title) {
        this.page = page;
        this.pageSize = pageSize;
        this.items = items;
        this.title = title;
    }


    public CastMediaBeanList(Parcel in) {
        page = in.readInt();
        pageSize = in.readInt();
        title = in.readString();
        // Reads the list after page, pageSize and title, matching the write order. Each element is
        // rebuilt through CastMediaBean.CREATOR, and a null list written by writeTypedList comes
        // back as null.
        items = in.createTypedArrayList(CastMediaBean.CREATOR);
    }

    public static final Creator<CastMediaBeanList> CREATOR = new Creator<CastMediaBeanList>() {
        @Override
        public CastMediaBeanList createFromParcel(Parcel in) {
            return new CastMediaBeanList(in);
        }

        @Override
        public CastMediaBeanList[] newArray(int size) {
            return new CastMediaBeanList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(page);
        parcel.writeInt(pageSize);
        parcel.writeString(title);
        parcel.writeTypedList(items);
    }
}
