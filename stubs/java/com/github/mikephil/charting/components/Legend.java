// Stand-in for MPAndroidChart's Legend (the library is not served here):
// keeps its settings only; the stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;
    private boolean mWordWrap = false;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrap = enabled;
    }

}
