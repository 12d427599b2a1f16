/*
 * Chart marker popup that reads three lists passed to the constructor at the highlighted entry's x
 * index. It shows a name, an energy value with an MWh suffix and a percentage on separate lines,
 * centred on the point.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class CustomMarkerView9 extends MarkerView {
    private TextView tvContent = findViewById(R.id.tvContent);
    ArrayList<String> mXLabels;
    ArrayList<Float> mYLabels;
    ArrayList<String> mYLabels2;
    ArrayList<Float> mYLabels3;

    public CustomMarkerView9(Context context, int layoutResource, ArrayList<String> xLabel, ArrayList<Float> yLabel, ArrayList<String> yLabel2, ArrayList<Float> yLabel3) {
        super(context, layoutResource);
        mXLabels = xLabel;
        mYLabels = yLabel;
        mYLabels2 = yLabel2;
        mYLabels3 = yLabel3;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Each list is read at the same x index, so all three must cover every x index the chart
        // can highlight.
        Float yLabelText = mYLabels.get(e.getXIndex());
        String yLabelText2 = mYLabels2.get(e.getXIndex());
        Float yLabelText3 = mYLabels3.get(e.getXIndex());

        String energyLine = yLabelText + " MWh \n";
        String nameLine = yLabelText2 + " \n";
        // Calling toString on the Float throws NullPointerException if this list holds null here,
        // while the other two values would simply print as "null".
        String percentLine = "% "+ yLabelText3.toString();

        tvContent.setSingleLine(false);
        // The name line comes first even though energy is fetched first, and setSingleLine(false)
        // is needed for the \n breaks to wrap.
        tvContent.setText(nameLine + energyLine + percentLine );

    }

    @Override
    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -(getHeight() / 2);
    }
}
