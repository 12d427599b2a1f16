// Stand-in for MPAndroidChart's YAxis (the library is not served here):
// optional fixed minimum/maximum used to scale the data sets that depend on
// this axis, an enabled flag, and the limit lines drawn on its scale.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mDependency;
    private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();
    private boolean mEnabled = true;
    private boolean mCustomMin = false;
    private boolean mCustomMax = false;
    private float mAxisMin;
    private float mAxisMax;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setAxisMinValue(float min) {
        mCustomMin = true;
        mAxisMin = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomMax = true;
        mAxisMax = max;
    }

    public boolean isAxisMinCustom() {
        return mCustomMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomMax;
    }

    public float getAxisMinValue() {
        return mAxisMin;
    }

    public float getAxisMaxValue() {
        return mAxisMax;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    /** The axis' own list: clearing it removes the limit lines. */
    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
