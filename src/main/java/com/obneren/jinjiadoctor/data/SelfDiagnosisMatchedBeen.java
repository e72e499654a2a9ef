/*
 * Plain public fields: two rates kept as strings, an int medicine id, and a name.
 */
package com.obneren.jinjiadoctor.data;

public class SelfDiagnosisMatchedBeen {
    public String match_rate;
    public String match_related_rate;
    public int medicine_id;
    public String medicine_name;
}
