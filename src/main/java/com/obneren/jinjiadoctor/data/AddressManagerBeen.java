/*
 * Holds one address record with its string fields. It is Parcelable so it can travel inside an
 * Intent. The parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.obneren.jinjiadoctor.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址或出诊地址（addressList 中的一项）。选中后经 Intent 传回，调用方用 getParcelableExtra 读取。
 */
public class AddressManagerBeen implements Parcelable {

    public String address_id;
    public String name;
    public String mobile;
    // 省市区，逗号分隔
    public String area;
    public String address;
    // "1" 为默认地址，"0" 为普通地址
    public String is_default;

    /**
     * The empty constructor leaves every field null until it is filled in by hand or by a parser.
     */
    public AddressManagerBeen() {
    }

    protected AddressManagerBeen(Parcel in) {
        // The read order must match writeToParcel field for field. Reordering either side mixes up
        // the values.
        this.address_id = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.area = in.readString();
        this.address = in.readString();
        this.is_default = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the six strings in declaration order. Null fields are written as null and read
        // back as null.
        dest.writeString(this.address_id);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.area);
        dest.writeString(this.address);
        dest.writeString(this.is_default);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<AddressManagerBeen> CREATOR = new Parcelable.Creator<AddressManagerBeen>() {
        @Override
        public AddressManagerBeen createFromParcel(Parcel source) {
            return new AddressManagerBeen(source);
        }

        @Override
        public AddressManagerBeen[] newArray(int size) {
            return new AddressManagerBeen[size];
        }
    };
}
