/*
 * Symptom record that can nest child symptoms in subList and travel through an Android Parcel.
 * writeToParcel and the Parcel constructor handle the same eleven fields in the same order.
 * CREATOR rebuilds a record and is used again for each nested child. toString returns the name, so
 * the record prints as its name.
 */
package com.obneren.jinjiadoctor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SelfDiagnosisBodySymptomBeen implements Parcelable {
    public String symptom_id;
    public String related_id;
    public String name;
    public String group;
    public String group_name;
    public String pictures;
    public String constitution_group;
    public String description;
    public String subGroup;
    public String is_significant;
    public List<SelfDiagnosisBodySymptomBeen> subList;

    @Override
    public String toString() {
        // Returns null when name is unset.
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symptom_id);
        dest.writeString(this.related_id);
        dest.writeString(this.name);
        dest.writeString(this.group);
        dest.writeString(this.group_name);
        dest.writeString(this.pictures);
        dest.writeString(this.constitution_group);
        dest.writeString(this.description);
        dest.writeString(this.subGroup);
        dest.writeString(this.is_significant);
        // A null subList is written as a null marker and read back as null.
        dest.writeTypedList(this.subList);
    }

    public SelfDiagnosisBodySymptomBeen() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, so a new field has to go at the same
     * position in both methods.
     */
    protected SelfDiagnosisBodySymptomBeen(Parcel in) {
        this.symptom_id = in.readString();
        this.related_id = in.readString();
        this.name = in.readString();
        this.group = in.readString();
        this.group_name = in.readString();
        this.pictures = in.readString();
        this.constitution_group = in.readString();
        this.description = in.readString();
        this.subGroup = in.readString();
        this.is_significant = in.readString();
        this.subList = in.createTypedArrayList(SelfDiagnosisBodySymptomBeen.CREATOR);

    }

    public static final Parcelable.Creator<SelfDiagnosisBodySymptomBeen> CREATOR = new Parcelable.Creator<SelfDiagnosisBodySymptomBeen>() {
        @Override
        public SelfDiagnosisBodySymptomBeen createFromParcel(Parcel source) {
            return new SelfDiagnosisBodySymptomBeen(source);
        }

        @Override
        public SelfDiagnosisBodySymptomBeen[] newArray(int size) {
            return new SelfDiagnosisBodySymptomBeen[size];
        }
    };
}
