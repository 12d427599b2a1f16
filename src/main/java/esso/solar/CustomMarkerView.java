/*
 * Marker popup for a bar chart. For the tapped entry it shows a label and three numbers, each
 * taken from a parallel list at the entry's x index. The lists are stored by reference, so later
 * changes made by the caller show up in the popup.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class CustomMarkerView extends MarkerView {

    private TextView tvContent;
    ArrayList<String> mXLabels;
    ArrayList<Float> mYLabels;
    ArrayList<Float> mYLabels2;
    ArrayList<Float> mYLabels3;

    public CustomMarkerView(Context context, int layoutResource, ArrayList<String> labels, ArrayList<Float> labels2,ArrayList<Float> labels3,ArrayList<Float> labels4) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);

        // All four lists must be at least as long as the highest x index in the chart, or get
        // throws IndexOutOfBoundsException.
        mXLabels = labels;
        mYLabels = labels2;
        mYLabels2 = labels3;
        mYLabels3 = labels4;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String gunluk = getResources().getString(R.string.gunlukac);
        String isinim = getResources().getString(R.string.isinimlabel);

        // getXIndex is the entry's position among the chart's x values, so the same index picks
        // the matching item from each list.
        String labels = mXLabels.get(e.getXIndex());
        Float labels1 = mYLabels.get(e.getXIndex());
        Float labels2 = mYLabels2.get(e.getXIndex());
        Float labels3 = mYLabels3.get(e.getXIndex());

        String A = (labels + " \n");
        String B = (gunluk + " : " + labels1 + " \n");
        String C = (isinim + " : " + labels2 + " \n");
        String D = ("Max" + " : "+ labels3 + " kW");

        // Multi-line mode lets the \n separators show as four lines. For example: the label, then
        // the gunlukac value, then the isinimlabel value, then "Max : 12.5 kW".
        tvContent.setSingleLine(false);
        tvContent.setText(A+B+C+D);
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
