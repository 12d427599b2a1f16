/*
 * Marker popup that shows, for the tapped entry, the month label, the production value and a
 * target value, all taken from parallel lists at the entry's x index.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class CustomMarkerView5  extends MarkerView {

    private TextView tvContent;
    ArrayList<String> mXLabels;
    ArrayList<Float> mYLabels;
    ArrayList<Float> mYLabels2;
    public CustomMarkerView5(Context context, int layoutResource, ArrayList<String> labels, ArrayList<Float> labels2,ArrayList<Float> labels3) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);

        // The lists are kept by reference and must each cover every x index the chart can
        // highlight.
        mXLabels = labels;
        mYLabels = labels2;
        mYLabels2 = labels3;

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String uretim = getResources().getString(R.string.uretimlabel);
        String ay = getResources().getString(R.string.aybaslik);
        String hedef = getResources().getString(R.string.hedeflabel);

        // The same x index selects the month label and both numbers, so the lists must stay in the
        // same order.
        String labels = mXLabels.get(e.getXIndex());
        Float labels1 = mYLabels.get(e.getXIndex());
        Float labels2 = mYLabels2.get(e.getXIndex());

        // This produces three lines, for example "aybaslik : Mar", "uretimlabel : 1520.0",
        // "hedeflabel : 1600.0". C has no trailing \n, so there is no empty last line.
        String A = (ay + " : " + labels + " \n");
        String B = (uretim + " : "+ labels1 + " \n");
        String C = (hedef + " : "+ labels2);

        tvContent.setSingleLine(false);
        tvContent.setText(A+B+C);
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
