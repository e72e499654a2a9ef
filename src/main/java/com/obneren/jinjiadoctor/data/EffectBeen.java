/*
 * Effect id and title pair; the empty constructor lets Gson create it from JSON.
 */
package com.obneren.jinjiadoctor.data;

public class EffectBeen {

    public String effect_id;
    public String effect_title;

    public EffectBeen() {
    }

    public EffectBeen(String effectId, String effectTitle) {
        effect_id = effectId;
        effect_title = effectTitle;
    }
}
