// Stand-in for MPAndroidChart's Entry (the library is not served here):
// one value at an x index, as in the 2.2.x API.
package com.github.mikephil.charting.data;

public class Entry {

    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }

    @Override
    public String toString() {
        return "Entry(x=" + mXIndex + ", val=" + mVal + ")";
    }
}
