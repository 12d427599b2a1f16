// Stand-in for MPAndroidChart's BarChart (the library is not served here):
// draws the bar data sets side by side within each x slot (80% of the slot,
// split evenly between the sets), each bar from the zero line (or the axis
// minimum when that is above zero) to its value, in the set's colour.
// See Chart for layout, scaling and taps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        int sets = data.getDataSetCount();
        float slot = slotWidth();
        float barWidth = slot * 0.8f / sets;
        mPaint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < sets; k++) {
            IBarDataSet set = data.getDataSetByIndex(k);
            float[] range = yRange(set.getAxisDependency());
            float base = Math.max(range[0], Math.min(0f, range[1]));
            float baseY = yPosition(base, set.getAxisDependency());
            mPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = contentLeft() + e.getXIndex() * slot + slot * 0.1f + k * barWidth;
                float y = yPosition(e.getVal(), set.getAxisDependency());
                canvas.drawRect(left, Math.min(y, baseY), left + barWidth, Math.max(y, baseY), mPaint);
            }
        }
    }
}
