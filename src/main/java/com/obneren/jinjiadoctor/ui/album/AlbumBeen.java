/*
 * Holds one media-store image row: display name, file path, size and date added as strings, the
 * numeric _id, and a selection flag used by the album grid. It passes through a Parcel by writing
 * the six fields in a fixed order, which the Parcel constructor reads back in the same order.
 * isSelected is stored as a byte, 1 or 0.
 */
package com.obneren.jinjiadoctor.ui.album;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumBeen implements Parcelable {
    public String _display_name;
    public String _data;
    public String _size;
    public String date_added;
    public int _id;
    public boolean isSelected;

    public AlbumBeen() {
    }

    /**
     * Only _data is set here; the other fields stay null, 0 or false.
     */
    public AlbumBeen(String url) {
        _data = url;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._display_name);
        dest.writeString(this._data);
        dest.writeString(this._size);
        dest.writeString(this.date_added);
        dest.writeInt(this._id);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<AlbumBeen> CREATOR = new Parcelable.Creator<AlbumBeen>() {
        @Override
        public AlbumBeen createFromParcel(Parcel source) {
            return new AlbumBeen(source);
        }

        @Override
        public AlbumBeen[] newArray(int size) {
            return new AlbumBeen[size];
        }
    };

    protected AlbumBeen(Parcel in) {
        this._display_name = in.readString();
        this._data = in.readString();
        this._size = in.readString();
        this.date_added = in.readString();
        this._id = in.readInt();
        this.isSelected = in.readByte() != 0;
    }
}
