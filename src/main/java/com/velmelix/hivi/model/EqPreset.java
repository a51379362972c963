/*
 * Holds a preset key and its eight band values in order seek1 to seek8. toString() builds the JSON
 * form by hand rather than through a JSON library.
 */
package com.velmelix.hivi.model;

/**
 * Eight EQ band values stored in the preferences under a key; toString() is the stored JSON
 * ({"seek1":..,"seek8":..}) that EqualizerFragment reads back.
 */
public class EqPreset {
    private String key;
    private int[] seeks;

    public EqPreset(String key, int seek1, int seek2, int seek3, int seek4, int seek5, int seek6, int seek7, int seek8) {
        this.key = key;
        this.seeks = new int[]{seek1, seek2, seek3, seek4, seek5, seek6, seek7, seek8};
    }

    public String getKey() {
        return this.key;
    }

    /**
     * For bands 1 to 8 this gives {"seek1":1,...,"seek8":8}, with no spaces. The key is not part
     * of the text.
     */
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < seeks.length; i++) {
            json.append(i == 0 ? "" : ",").append("\"seek").append(i + 1).append("\":").append(seeks[i]);
        }
        return json.append('}').toString();
    }
}
