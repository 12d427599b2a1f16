// Stand-in for MPAndroidChart's LineChart (the library is not served here):
// draws each line data set as a polyline through the middles of its entries'
// x slots, in the set's colour, filled below when asked, with small circles
// unless turned off. See Chart for layout, scaling and taps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Each set is drawn as straight segments with an optional fill and 3 dp circles; unlike the
 * library, this stub never draws value labels or cubic curves, and the fill alpha is fixed at 85
 * with no setter.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : getData().getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            float firstX = 0f;
            float lastX = 0f;
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xPosition(e.getXIndex());
                float y = yPosition(e.getVal(), set.getAxisDependency());
                if (i == 0) {
                    line.moveTo(x, y);
                    firstX = x;
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(lastX, contentBottom());
                fill.lineTo(firstX, contentBottom());
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawCircle(xPosition(e.getXIndex()),
                            yPosition(e.getVal(), set.getAxisDependency()), dp(3f), mPaint);
                }
            }
        }
    }
}
