/*
 * Medicine or material line with a dosage; materials nests further entries of the same type.
 */
package com.obneren.jinjiadoctor.data;

import java.util.List;

public class LocalMedicineBeen {

    public String medicine_id;
    public String material_id;
    public String name;
    public String dosage;
    public List<LocalMedicineBeen> materials;

    private static final String RATIO = "ratio";

}
