/*
 * Bar chart marker popup that reads three parallel lists passed to the constructor at the
 * highlighted entry's x index. It shows the x label after a caller-supplied prefix, then the
 * energy given to the grid and the energy received from it. Both values carry a caller-supplied
 * unit suffix. The popup is centred on the point.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class GesCustomBarMarkerView extends MarkerView {
    private TextView tvContent = findViewById(R.id.tvContent);
    private ArrayList<String> mXLabels;
    private ArrayList<Float> mYLabels;
    private ArrayList<Float> mYLabels2;
    private String showValueText;
    private String parameterValueText;


    /**
     * ShowValueText becomes the prefix of the first line, and ParameterValueText is appended
     * directly after each numeric value, so it should include any leading space it needs.
     */
    public GesCustomBarMarkerView(Context context, int layoutResource, ArrayList<String> xLabel, ArrayList<Float> yLabel1, ArrayList<Float> yLabel2, String ShowValueText, String ParameterValueText) {
        super(context, layoutResource);
        mXLabels = xLabel;
        mYLabels = yLabel1;
        mYLabels2 = yLabel2;
        showValueText = ShowValueText;
        parameterValueText = ParameterValueText;
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String sebekeyeverilen = getResources().getString(R.string.sebekeye_verilen);
        String sebekedenalinan = getResources().getString(R.string.sebekeden_alinan);

        // One x index drives all three lookups, so every list must have an element for each bar
        // the chart can highlight.
        String xLabelText = mXLabels.get(e.getXIndex());
        Float yLabelText1 = mYLabels.get(e.getXIndex());
        Float yLabelText2 = mYLabels2.get(e.getXIndex());


        String labelLine = showValueText + " : " + xLabelText + " \n";
        String givenLine = sebekeyeverilen +" : " + yLabelText1 + parameterValueText +" \n";
        // With a yLabel2 value of 4.5 and a suffix of " kWh", this line reads the received label,
        // then " : 4.5 kWh".
        String receivedLine = sebekedenalinan + " : " + yLabelText2 + parameterValueText;


        tvContent.setSingleLine(false);
        tvContent.setText(labelLine + givenLine + receivedLine);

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
