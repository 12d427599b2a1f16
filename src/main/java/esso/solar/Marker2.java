/*
 * Chart marker that, for a highlighted entry, uses the entry's x index to read one label list and
 * five number lists and writes them as six lines of one TextView, each number behind a caption
 * from the string resources. The lists are kept as passed, so every list must hold an item at each
 * index the chart can highlight, or get throws IndexOutOfBoundsException.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class Marker2 extends MarkerView {

    private TextView tvContent;
    ArrayList<String> mXLabels;
    ArrayList<Float> mYLabels;
    ArrayList<Float> mYLabels2;
    ArrayList<Float> mYLabels3;
    ArrayList<Float> mYLabels4;
    ArrayList<Float> mYLabels5;

    public Marker2(Context context, int layoutResource, ArrayList<String> labels, ArrayList<Float> labels2, ArrayList<Float> labels3, ArrayList<Float> labels4, ArrayList<Float> labels5, ArrayList<Float> labels6) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);

        mXLabels = labels;
        mYLabels = labels2;
        mYLabels2 = labels3;
        mYLabels3 = labels4;
        mYLabels4 = labels5;
        mYLabels5 = labels6;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Each part ends with " \n" except the last, so the text has no trailing empty line.
        String A = (mXLabels.get(e.getXIndex()) + " \n");
        String B = (getResources().getString(R.string.ortam) + " : " + mYLabels.get(e.getXIndex()) + " \n");
        String C = (getResources().getString(R.string.hucre) + " : " + mYLabels2.get(e.getXIndex()) + " \n");
        String D = (getResources().getString(R.string.ruzgar) + " : " + mYLabels3.get(e.getXIndex()) + " \n");
        String E = (getResources().getString(R.string.isinimgunluk) + " : " + mYLabels4.get(e.getXIndex()) + " \n");
        String F = (getResources().getString(R.string.piranometre) + " : " + mYLabels5.get(e.getXIndex()));

        // Without this the TextView would keep the six parts on a single line.
        tvContent.setSingleLine(false);
        tvContent.setText(A+B+C+D+E+F);
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will center the marker-view vertically
        return -(getHeight() / 2);
    }
}
