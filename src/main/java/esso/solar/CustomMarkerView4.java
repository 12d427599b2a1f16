/*
 * Marker popup that shows, for the tapped entry, a day value, a production value and a performance
 * value. Each is read from a parallel list at the entry's x index.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class CustomMarkerView4   extends MarkerView {

    private TextView tvContent;
    ArrayList<String> mXLabels;
    ArrayList<Float> mYLabels;
    ArrayList<String> mYLabels2;
    ArrayList<Float> mYLabels3;

    public CustomMarkerView4(Context context, int layoutResource, ArrayList<String> labels,ArrayList<Float> labels2, ArrayList<String> labels3,ArrayList<Float> labels4) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);

        // The lists are stored by reference, so the caller's later changes show up the next time a
        // bar is tapped.
        mXLabels = labels;
        mYLabels = labels2;
        mYLabels2 = labels3;
        mYLabels3 = labels4;

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String uretim = getResources().getString(R.string.uretimlabel);
        String perf = getResources().getString(R.string.perfyuzde);
        String gun = getResources().getString(R.string.gun);

        // Every list is read at the same x index, so each must be at least that long.
        String labels = mXLabels.get(e.getXIndex());
        Float labels1 = mYLabels.get(e.getXIndex());
        // The day text comes from the String list mYLabels2, not from the x labels.
        String labels2 = mYLabels2.get(e.getXIndex());
        Float labels3 = mYLabels3.get(e.getXIndex());

        String A = (uretim + " : "+ labels1 + " \n");
        String B = (gun + " : "+ labels2 + " \n");
        String C = (perf + " : "+ labels3);

        tvContent.setSingleLine(false);
        // The display order is day, production, then performance, which differs from the order A,
        // B and C were built. C has no trailing \n, so the text is exactly three lines.
        tvContent.setText(B+A+C);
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
