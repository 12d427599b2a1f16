// Stand-in for MPAndroidChart's BarEntry (the library is not served here):
// a plain Entry used by bar data sets.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
