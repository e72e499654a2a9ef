/*
 * Bank card record that Android can pass between components as a Parcelable, writing and reading
 * its seven string fields.
 */
package com.obneren.jinjiadoctor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardBeen implements Parcelable {


    /**
     * bankcard_id : 1
     * bank_id : 1
     */

    public String bankcard_id;
    public String bank_id;
    public String name;
    public String number;
    public String mobile;
    public String bankName;
    //0 普通账户  1 默认账号
    public String is_default;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order; the Parcel constructor must read them back in
        // exactly this order, or values end up in the wrong fields.
        dest.writeString(this.bankcard_id);
        dest.writeString(this.bank_id);
        dest.writeString(this.name);
        dest.writeString(this.number);
        dest.writeString(this.mobile);
        dest.writeString(this.bankName);
        dest.writeString(this.is_default);
    }

    public BankCardBeen() {
    }

    protected BankCardBeen(Parcel in) {
        this.bankcard_id = in.readString();
        this.bank_id = in.readString();
        this.name = in.readString();
        this.number = in.readString();
        this.mobile = in.readString();
        this.bankName = in.readString();
        this.is_default = in.readString();
    }

    /**
     * Lets Parcel and Intent readers rebuild cards from a parcel, one at a time or as arrays.
     */
    public static final Parcelable.Creator<BankCardBeen> CREATOR = new Parcelable.Creator<BankCardBeen>() {
        @Override
        public BankCardBeen createFromParcel(Parcel source) {
            return new BankCardBeen(source);
        }

        @Override
        public BankCardBeen[] newArray(int size) {
            return new BankCardBeen[size];
        }
    };
}
