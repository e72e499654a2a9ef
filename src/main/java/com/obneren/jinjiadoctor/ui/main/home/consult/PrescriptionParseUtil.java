/*
 * Converts prescription ingredient data between Gson JSON and LocalMedicineBeen lists. Materials
 * carry material_id, name and dosage; cpmedicines carry medicine_id, name and a dosage taken from
 * dosage or, failing that, num. Most parse methods come as a pair: one takes a JSON string and
 * parses it with JsonParser first, the other takes a ready JsonArray, and both append to
 * caller-supplied lists. The packing methods turn lists back into JSON strings, and the addAll
 * overloads merge new entries into an edit adapter's list by summing the dosages of matching ids.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrescriptionParseUtil {
    /**
     * These match the array keys that parseSearch and PrescriptionDocotorInfoActivity read from
     * response objects.
     */
    public static final String MATERIAL = "materials";
    public static final String CPMEDICINE = "cpmedicines";

    /**
     * Parses both arrays from JSON strings, sharing one JsonParser, and skips each half whose
     * string is empty or whose list is null. Malformed JSON or a non-array top level makes Gson
     * throw. A missing id, name or dosage key makes get return null, so getAsString throws.
     * Because each bean is added before its fields are set, the list then keeps a partly filled
     * bean.
     */
    public static void parse(String material, String cpmedicine, ArrayList<LocalMedicineBeen> dataList1, ArrayList<LocalMedicineBeen> dataList2) {
        JsonParser p = new JsonParser();
        if (!TextUtils.isEmpty(material) && dataList1 != null) {
            JsonArray array = p.parse(material).getAsJsonArray();
            if (array.size() != 0) {
                for (int j = 0, cJ = array.size(); j < cJ; j++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList1.add(subMedicineBeen);
                    JsonObject object1 = array.get(j).getAsJsonObject();
                    subMedicineBeen.material_id = object1.get("material_id").getAsString();
                    subMedicineBeen.name = object1.get("name").getAsString();
                    subMedicineBeen.dosage = object1.get("dosage").getAsString();
                }
            }
        }
        if (!TextUtils.isEmpty(cpmedicine) && dataList2 != null) {
            JsonArray array = p.parse(cpmedicine).getAsJsonArray();
            if (array.size() != 0) {
                for (int j = 0, cJ = array.size(); j < cJ; j++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList2.add(subMedicineBeen);
                    JsonObject object1 = array.get(j).getAsJsonObject();
                    subMedicineBeen.medicine_id = object1.get("medicine_id").getAsString();
                    subMedicineBeen.name = object1.get("name").getAsString();
                    // A cpmedicine entry may carry its amount as dosage or as num; dosage wins
                    // when both exist, and the call throws when neither does.
                    subMedicineBeen.dosage = object1.has("dosage") ? object1.get("dosage").getAsString() : object1.get("num").getAsString();
                }
            }
        }
    }

    /**
     * Same field mapping as the string variant, but the array must be non-null because its size is
     * read first; a null list makes the method add nothing.
     */
    public static void parseMaterial(JsonArray array, ArrayList<LocalMedicineBeen> dataList1) {
        if (dataList1 != null && array.size() != 0) {
            for (int j = 0, cJ = array.size(); j < cJ; j++) {
                LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                dataList1.add(subMedicineBeen);
                JsonObject object1 = array.get(j).getAsJsonObject();
                subMedicineBeen.material_id = object1.get("material_id").getAsString();
                subMedicineBeen.name = object1.get("name").getAsString();
                subMedicineBeen.dosage = object1.get("dosage").getAsString();
            }
        }
    }

    /**
     * String form: an empty or null string, or a null list, leaves dataList1 untouched.
     */
    public static void parseMaterial(String material, ArrayList<LocalMedicineBeen> dataList1) {
        JsonParser p = new JsonParser();
        if (!TextUtils.isEmpty(material) && dataList1 != null) {
            JsonArray array = p.parse(material).getAsJsonArray();
            if (array.size() != 0) {
                for (int j = 0, cJ = array.size(); j < cJ; j++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList1.add(subMedicineBeen);
                    JsonObject object1 = array.get(j).getAsJsonObject();
                    subMedicineBeen.material_id = object1.get("material_id").getAsString();
                    subMedicineBeen.name = object1.get("name").getAsString();
                    subMedicineBeen.dosage = object1.get("dosage").getAsString();
                }
            }
        }
    }

    /**
     * Array form of the cpmedicine parse, with the same null and empty rules as
     * parseMaterial(JsonArray, ...).
     */
    public static void parseCpmedicine(JsonArray array, ArrayList<LocalMedicineBeen> dataList2) {
        if (dataList2 != null && array.size() != 0) {
            for (int j = 0, cJ = array.size(); j < cJ; j++) {
                LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                dataList2.add(subMedicineBeen);
                JsonObject object1 = array.get(j).getAsJsonObject();
                subMedicineBeen.medicine_id = object1.get("medicine_id").getAsString();
                subMedicineBeen.name = object1.get("name").getAsString();
                subMedicineBeen.dosage = object1.has("dosage") ? object1.get("dosage").getAsString() : object1.get("num").getAsString();

            }
        }
    }

    /**
     * String form of the cpmedicine parse; empty input or a null list adds nothing.
     */
    public static void parseCpmedicine(String cpmedicine, ArrayList<LocalMedicineBeen> dataList2) {
        JsonParser p = new JsonParser();
        if (!TextUtils.isEmpty(cpmedicine) && dataList2 != null) {
            JsonArray array = p.parse(cpmedicine).getAsJsonArray();
            if (array.size() != 0) {
                for (int j = 0, cJ = array.size(); j < cJ; j++) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    dataList2.add(subMedicineBeen);
                    JsonObject object1 = array.get(j).getAsJsonObject();
                    subMedicineBeen.medicine_id = object1.get("medicine_id").getAsString();
                    subMedicineBeen.name = object1.get("name").getAsString();
                    subMedicineBeen.dosage = object1.has("dosage") ? object1.get("dosage").getAsString() : object1.get("num").getAsString();
                }
            }
        }
    }

    /**
     * Unlike the other variants, neither the arrays nor the lists are checked for null here, so
     * all four arguments must be non-null.
     */
    public static void parse(JsonArray array1, JsonArray array2, ArrayList<LocalMedicineBeen> dataList1, ArrayList<LocalMedicineBeen> dataList2) {
        if (array1.size() != 0) {
            for (int j = 0, cJ = array1.size(); j < cJ; j++) {
                LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                dataList1.add(subMedicineBeen);
                JsonObject object1 = array1.get(j).getAsJsonObject();
                subMedicineBeen.material_id = object1.get("material_id").getAsString();
                subMedicineBeen.name = object1.get("name").getAsString();
                subMedicineBeen.dosage = object1.get("dosage").getAsString();
            }
        }
        if (array2.size() != 0) {
            for (int j = 0, cJ = array2.size(); j < cJ; j++) {
                LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                dataList2.add(subMedicineBeen);
                JsonObject object1 = array2.get(j).getAsJsonObject();
                subMedicineBeen.medicine_id = object1.get("medicine_id").getAsString();
                subMedicineBeen.name = object1.get("name").getAsString();
                subMedicineBeen.dosage = object1.has("dosage") ? object1.get("dosage").getAsString() : object1.get("num").getAsString();
            }
        }
    }

    /**
     * Builds the ingredient lists for one chosen medicine from a search result. The object must
     * hold medicines, materials and cpmedicines as arrays, otherwise getAsJsonArray throws.
     * Entries are appended in three steps: first the materials of the first medicine whose
     * medicine_id matches, then every top-level material at dosage "1", then the first matching
     * cpmedicine at dosage "1". medicine_id must be non-null because equals is called on it.
     */
    public static void parseSearch(JsonObject object, ArrayList<LocalMedicineBeen> dataList1, ArrayList<LocalMedicineBeen> dataList2, String medicine_id) {
        JsonArray medicines = object.get("medicines").getAsJsonArray();
        JsonArray materials = object.get("materials").getAsJsonArray();
        JsonArray cpmedicines = object.get("cpmedicines").getAsJsonArray();
        if (medicines != null) {
            for (int i = 0, cI = medicines.size(); i < cI; i++) {
                JsonObject object1 = medicines.get(i).getAsJsonObject();
                if (medicine_id.equals(object1.get("medicine_id").getAsString())) {
                    if (object1.has("materials") && object1.get("materials").isJsonArray()) {
                        JsonArray array = object1.get("materials").getAsJsonArray();
                        for (int j = 0, cJ = array.size(); j < cJ; j++) {
                            LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                            dataList1.add(subMedicineBeen);
                            JsonObject object2 = array.get(j).getAsJsonObject();
                            subMedicineBeen.material_id = object2.get("material_id").getAsString();
                            subMedicineBeen.name = object2.get("name").getAsString();
                            // Dosage is compared as text, so the zero test below matches only "0",
                            // "0.0" and "0.00"; a value such as "0.000" is kept as it is.
                            subMedicineBeen.dosage = object2.get("dosage").getAsString();
                            // A zero dosage defaults to 1
                            if (TextUtils.equals(subMedicineBeen.dosage, "0") || TextUtils.equals(subMedicineBeen.dosage, "0.0") || TextUtils.equals(subMedicineBeen.dosage, "0.00"))
                                subMedicineBeen.dosage = "1";

                        }
                    }
                    // Stops at the first matching medicine, so later medicines with the same id
                    // contribute nothing.
                    break;
                }
            }
        }
        if (materials != null) {
            for (int i = 0, cI = materials.size(); i < cI; i++) {
                LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                dataList1.add(subMedicineBeen);
                JsonObject object1 = materials.get(i).getAsJsonObject();
                subMedicineBeen.material_id = object1.get("material_id").getAsString();
                subMedicineBeen.name = object1.get("name").getAsString();
                // Top-level materials are added whatever medicine_id is, and each starts at dosage
                // 1.
                subMedicineBeen.dosage = "1";
            }
        }
        if (cpmedicines != null) {
            for (int i = 0, cI = cpmedicines.size(); i < cI; i++) {
                JsonObject object1 = cpmedicines.get(i).getAsJsonObject();
                String medicine_id1 = object1.get("medicine_id").getAsString();
                if (medicine_id.equals(medicine_id1)) {
                    LocalMedicineBeen subMedicineBeen = new LocalMedicineBeen();
                    subMedicineBeen.medicine_id = medicine_id1;
                    subMedicineBeen.name = object1.get("name").getAsString();
                    subMedicineBeen.dosage = "1";
                    dataList2.add(subMedicineBeen);
                    // Only the first cpmedicine with the matching id is added.
                    break;
                }
            }
        }
    }

    /**
     * Serialises materials to a JSON array of objects with material_id, name and dosage. An empty
     * list returns "" rather than "[]", which the string parse methods treat as nothing to parse.
     */
    public static String packingMaterial(List<LocalMedicineBeen> dataList) {
        JsonArray array1 = new JsonArray();
        for (LocalMedicineBeen beanM : dataList) {
            JsonObject object1 = new JsonObject();
            array1.add(object1);
            object1.addProperty("material_id", beanM.material_id);
            object1.addProperty("name", beanM.name);
            object1.addProperty("dosage", beanM.dosage);
        }
        return array1.size() == 0 ? "" : array1.toString();
    }

    /**
     * Same as packingMaterial but keyed by medicine_id; the amount is always written under dosage,
     * even if it was read from num.
     */
    public static String packingCpmedicine(List<LocalMedicineBeen> dataList) {
        JsonArray array1 = new JsonArray();
        for (LocalMedicineBeen beanM : dataList) {
            JsonObject object1 = new JsonObject();
            array1.add(object1);
            object1.addProperty("medicine_id", beanM.medicine_id);
            object1.addProperty("name", beanM.name);
            object1.addProperty("dosage", beanM.dosage);
        }
        return array1.size() == 0 ? "" : array1.toString();
    }

    // Adds dosages onto materials already in the adapter and appends the remaining ones.
    public static void addAll(EditMaterialAdapter mAdapter, List<LocalMedicineBeen> add_beanMedicine) {
        // All changes go through the list returned by getDataList, and notifyDataSetChanged at the
        // end redraws the adapter.
        List<LocalMedicineBeen> result = mAdapter.getDataList();
        for (Iterator<LocalMedicineBeen> iterator = add_beanMedicine.iterator(); iterator.hasNext(); ) {
            LocalMedicineBeen f = iterator.next();
            for (LocalMedicineBeen m : result) {
                if (TextUtils.equals(f.material_id, m.material_id)) {
                    // Dosages are summed as doubles and stored back through String.valueOf, so
                    // "10" plus "5" becomes "15.0". A non-numeric dosage throws
                    // NumberFormatException, and merges already made stay in place.
                    m.dosage = String.valueOf(Double.parseDouble(m.dosage) + Double.parseDouble(f.dosage));
                    // Merged entries are removed from the caller's list, so add_beanMedicine must
                    // support removal and afterwards holds only ids that were new. Matching stops
                    // at the first hit.
                    iterator.remove();
                    break;
                }
            }
        }
        // Incoming entries are matched only against rows present before this call, so two incoming
        // entries with the same new id are both appended as separate rows.
        result.addAll(add_beanMedicine);
        mAdapter.notifyDataSetChanged();
    }

    // Adds dosages onto cpmedicines already in the adapter and appends the remaining ones.
    public static void addAll(EditCpmedicineAdapter mAdapter2, List<LocalMedicineBeen> add_cpmedicines) {
        // Same merge as the material overload, matching on medicine_id instead of material_id.
        List<LocalMedicineBeen> result = mAdapter2.getDataList();
        for (Iterator<LocalMedicineBeen> iterator2 = add_cpmedicines.iterator(); iterator2.hasNext(); ) {
            LocalMedicineBeen f = iterator2.next();
            for (LocalMedicineBeen m : result) {
                if (TextUtils.equals(f.medicine_id, m.medicine_id)) {
                    // Same summing rule, e.g. "2" plus "1.5" gives "3.5".
                    m.dosage = String.valueOf(Double.parseDouble(m.dosage) + Double.parseDouble(f.dosage));
                    iterator2.remove();
                    break;
                }
            }
        }
        // Unmatched entries, including repeated new ids, are appended in their incoming order.
        result.addAll(add_cpmedicines);
        mAdapter2.notifyDataSetChanged();
    }
}
