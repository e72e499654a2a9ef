package com.obneren.jinjiadoctor.widget.radar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class RandomColor {
    private HashMap<Integer, Integer> BrightColor = new HashMap<>(); //高亮色
    private HashMap<Integer, Integer> LightColor = new HashMap<>(); //浅色

    /**
     * Each colour maps to how many times randomColor has returned it.
     */
    public RandomColor() {
        LightColor.put(0xffe84e40, 0);
        LightColor.put(0xffab47bc, 0);
        LightColor.put(0xff7e57c2, 0);
        LightColor.put(0xff738ffe, 0);
        LightColor.put(0xff29b6f6, 0);
        LightColor.put(0xff26c6da, 0);
        LightColor.put(0xff9ccc65, 0);
        LightColor.put(0xffd4e157, 0);
        LightColor.put(0xffffca28, 0);
        LightColor.put(0xffff7043, 0);
        LightColor.put(0xff8d6e63, 0);
    }

    public int randomColor() {
        ArrayList<Integer> colorList = new ArrayList<>(LightColor.keySet());
        int minCount = 0;
        int color;
        int valCount = 0;
        // Draws until a colour with count at most minCount turns up. After colorList.size() draws,
        // minCount rises by one on each further draw, so least-used colours come first.
        do {
            int lastNum = new Random().nextInt(colorList.size());
            color = colorList.get(lastNum);
            valCount++;
            if (valCount > colorList.size()) {
                minCount++;
            }
        } while (LightColor.get(color) > minCount);
        LightColor.put(color, LightColor.get(color) + 1);
        return color;
    }
}
