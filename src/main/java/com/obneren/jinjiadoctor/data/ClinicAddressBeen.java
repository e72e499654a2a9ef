/*
 * Models one slot of a weekly visiting schedule: the slot key, the visit, doctor and address ids,
 * the address text, the area, the price, and a sure flag marking whether the slot is in use. It is
 * Parcelable so a slot can travel inside an Intent. The parcel constructor and writeToParcel must
 * keep the same field order, and the boolean travels as a byte.
 */
package com.obneren.jinjiadoctor.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 出诊时间表中的一格（共 21 格：一周 7 天 × 上午/下午/晚上）。sure 为 true 时该格有出诊。
 */
public class ClinicAddressBeen implements Parcelable {

    // 格子序号 "0" 到 "20"
    private String key;
    /**
     * All ids and the price are kept as strings, as supplied. No number parsing happens in this
     * class.
     */
    private String visit_id;
    private String doctor_id;
    private String address_id;
    private String address;
    private String area;
    private String price;
    /**
     * Defaults to false for a new slot, so an empty slot has no visit until setSure(true) is
     * called.
     */
    private boolean sure;

    public ClinicAddressBeen() {
    }

    protected ClinicAddressBeen(Parcel in) {
        // Reads the seven strings in the same order writeToParcel writes them, then the flag.
        this.key = in.readString();
        this.visit_id = in.readString();
        this.doctor_id = in.readString();
        this.address_id = in.readString();
        this.address = in.readString();
        this.area = in.readString();
        this.price = in.readString();
        // Any non-zero byte reads back as true. writeToParcel only ever writes 1 or 0.
        this.sure = in.readByte() != 0;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(String visit_id) {
        this.visit_id = visit_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSure() {
        return sure;
    }

    public void setSure(boolean sure) {
        this.sure = sure;
    }

    @Override
    public String toString() {
        // doctor_id is left out of this text form. Only the other seven fields appear.
        return "ClinicAddressBeen{key=" + key + ", visit_id=" + visit_id + ", address_id=" + address_id
                + ", address=" + address + ", area=" + area + ", price=" + price + ", sure=" + sure + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.visit_id);
        dest.writeString(this.doctor_id);
        dest.writeString(this.address_id);
        dest.writeString(this.address);
        dest.writeString(this.area);
        dest.writeString(this.price);
        // Parcel has no boolean writer used here, so the flag is stored as a single byte: 1 for
        // true, 0 for false.
        dest.writeByte(this.sure ? (byte) 1 : (byte) 0);
    }

    /**
     * Android looks up this static CREATOR to rebuild a slot from a parcel.
     */
    public static final Parcelable.Creator<ClinicAddressBeen> CREATOR = new Parcelable.Creator<ClinicAddressBeen>() {
        @Override
        public ClinicAddressBeen createFromParcel(Parcel source) {
            return new ClinicAddressBeen(source);
        }

        @Override
        public ClinicAddressBeen[] newArray(int size) {
            return new ClinicAddressBeen[size];
        }
    };
}
