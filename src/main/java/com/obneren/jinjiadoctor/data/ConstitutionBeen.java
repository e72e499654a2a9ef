/*
 * Holds one patient entry: identifiers, name, sex, age, allergy and medical history, and a default
 * flag. It is Parcelable so an entry can be passed inside an Intent. The parcel constructor reads
 * seven strings and then an int, in the order writeToParcel writes them, so a field added to one
 * side must be added to the other at the same position.
 */
package com.obneren.jinjiadoctor.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 就诊人（亲友），即 patientList 中的一项。经 Intent 传给编辑页，编辑页用 getParcelableExtra 读取。
 */
public class ConstitutionBeen implements Parcelable {

    private String patient_id;
    private String user_id;
    private String name;
    // "male" 或 "female"
    private String sex;
    private String age;
    private String allergic_history;
    private String medical_history;
    // 1 为默认就诊人
    private int is_default;

    /**
     * The empty constructor leaves the strings null and is_default at 0, which means not the
     * default.
     */
    public ConstitutionBeen() {
    }

    protected ConstitutionBeen(Parcel in) {
        // The order must match writeToParcel exactly. The trailing int comes last on both sides.
        this.patient_id = in.readString();
        this.user_id = in.readString();
        this.name = in.readString();
        this.sex = in.readString();
        this.age = in.readString();
        this.allergic_history = in.readString();
        this.medical_history = in.readString();
        this.is_default = in.readInt();
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    /**
     * user_id can be set and is parcelled, but no getter reads it.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAllergic_history() {
        return allergic_history;
    }

    public String getMedical_history() {
        return medical_history;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first in declaration order, then the int flag, mirroring the parcel
        // constructor.
        dest.writeString(this.patient_id);
        dest.writeString(this.user_id);
        dest.writeString(this.name);
        dest.writeString(this.sex);
        dest.writeString(this.age);
        dest.writeString(this.allergic_history);
        dest.writeString(this.medical_history);
        dest.writeInt(this.is_default);
    }

    /**
     * Android looks up this static CREATOR to rebuild an entry from a parcel.
     */
    public static final Parcelable.Creator<ConstitutionBeen> CREATOR = new Parcelable.Creator<ConstitutionBeen>() {
        @Override
        public ConstitutionBeen createFromParcel(Parcel source) {
            return new ConstitutionBeen(source);
        }

        @Override
        public ConstitutionBeen[] newArray(int size) {
            return new ConstitutionBeen[size];
        }
    };
}
