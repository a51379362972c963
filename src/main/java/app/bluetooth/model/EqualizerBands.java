/*
 * Holds a Float array of bands by reference, and getBands returns that same array.
 */
package app.bluetooth.model;

public class EqualizerBands {
    Float[] bands;

    public Float[] getBands() {
        return bands;
    }

    public void setBands(Float[] bands) {
        this.bands = bands;
    }

    public void setChannel(int ch) {

    }
}
