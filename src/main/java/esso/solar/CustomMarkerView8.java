/*
 * Chart marker popup that looks up the highlighted point's x index in two lists passed to the
 * constructor. It shows a day label and a production value on two lines, centred on the point.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class CustomMarkerView8 extends MarkerView {
    private TextView tvContent = findViewById(R.id.tvContent);
    ArrayList<String> mXLabels;
    ArrayList<Float> mYLabels;

    public CustomMarkerView8(Context context, int layoutResource, ArrayList<String> xLabel, ArrayList<Float> yLabel) {
        super(context, layoutResource);
        mXLabels = xLabel;
        mYLabels = yLabel;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String uretimLabel = getResources().getString(R.string.uretimlabel);
        String gun = getResources().getString(R.string.gun);


        // Both lists are read at the entry's x index, so each must be at least as long as the
        // chart's x range, or get throws IndexOutOfBoundsException.
        String xLabelText = mXLabels.get(e.getXIndex());
        Float yLabelText = mYLabels.get(e.getXIndex());

        String dayLine = gun +" : " + xLabelText + " \n";
        String productionLine = uretimLabel +" : " + yLabelText;

        tvContent.setSingleLine(false);
        tvContent.setText(dayLine + productionLine);

    }

    @Override
    public int getXOffset(float xpos) {
        // Half the width, negated, shifts the marker left so its centre sits on the point; a
        // 200-pixel-wide marker moves 100 pixels left.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -(getHeight() / 2);
    }
}
