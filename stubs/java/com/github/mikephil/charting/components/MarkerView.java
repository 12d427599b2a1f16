// Stand-in for MPAndroidChart's MarkerView (the library is not served here):
// a RelativeLayout that inflates the given layout into itself at construction
// (so subclasses can findViewById in field initialisers). The chart calls
// refreshContent for the tapped entry, then measures, lays out and draws it
// at the entry's point moved by getXOffset/getYOffset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** Called with the highlighted entry before the marker is drawn. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift, in px, from the entry's point to the marker's left edge. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift, in px, from the entry's point to the marker's top edge. */
    public abstract int getYOffset(float ypos);
}
