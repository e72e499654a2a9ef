/*
 * Pairs a display title with a price string, both set at construction.
 */
package com.obneren.jinjiadoctor.data;

public class DoctorPriceBeen {

    public String title;
    public String price;

    public DoctorPriceBeen(String title, String price) {
        this.title = title;
        this.price = price;
    }
}
