// Stand-in for MPAndroidChart's Chart base class (the library is not served
// here): a plain View holding the data, the axes, the legend, a description
// and an optional marker. It draws the data very simply (subclasses), the
// limit lines as horizontal lines, a "no data" text when there is nothing to
// draw, and the marker for a tapped entry. No axis text, animation or zoom.
//
// Layout: the content area is the view minus its padding. The x values
// (labels) split its width into equal slots; x index i is the slot from
// left + i * w / n to left + (i + 1) * w / n, with n = getXCount(). Each
// y axis scales the data sets that depend on it, from its minimum (if set,
// else 0 or the smaller data value) to its maximum (if set, else the largest
// value), bottom to top.
//
// A tap (ACTION_DOWN or ACTION_UP) at x, when touch is enabled and there are
// data and a marker, highlights the entry with x index xIndexAt(x) in the
// first data set: marker.refreshContent(entry, new Highlight(xIndex, 0)),
// then the marker is measured and laid out, and drawn at the entry's point
// moved by getXOffset/getYOffset. If the view has no width yet, the tap's x
// is taken as the x index itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private boolean mTouchEnabled = true;
    private MarkerView mMarkerView;
    private Highlight mHighlight;
    private Entry mHighlightedEntry;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---- data -------------------------------------------------------------

    public void setData(T data) {
        mData = data;
        clearHighlight();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops a highlight that no longer matches the data. */
    public void notifyDataSetChanged() {
        if (mHighlight != null && findEntry(mHighlight.getXIndex()) != mHighlightedEntry) {
            clearHighlight();
        }
        invalidate();
    }

    /** Empties the data's list of data sets (the one the app gave); nothing without data. */
    public void clearValues() {
        if (mData != null) {
            mData.clearValues();
        }
        clearHighlight();
        invalidate();
    }

    /** Forgets the data. */
    public void clear() {
        mData = null;
        clearHighlight();
        invalidate();
    }

    // ---- components and settings -----------------------------------------

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public MarkerView getMarkerView() {
        return mMarkerView;
    }

    /** No animation here: just redraws. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** No zoom here: just redraws. */
    public void fitScreen() {
        invalidate();
    }

    // ---- touch ------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            highlightAt(event.getX());
        }
        return true;
    }

    private void highlightAt(float x) {
        if (mData == null || mMarkerView == null || mData.getDataSetCount() == 0) {
            return;
        }
        int xIndex = xIndexAt(x);
        Entry e = findEntry(xIndex);
        if (e == null) {
            clearHighlight();
        } else {
            mHighlight = new Highlight(xIndex, 0);
            mHighlightedEntry = e;
            mMarkerView.refreshContent(e, mHighlight);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mMarkerView.measure(unspecified, unspecified);
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
        }
        invalidate();
    }

    private Entry findEntry(int xIndex) {
        if (mData == null) {
            return null;
        }
        IDataSet<? extends Entry> first = mData.getDataSetByIndex(0);
        return first == null ? null : first.getEntryForXIndex(xIndex);
    }

    private void clearHighlight() {
        mHighlight = null;
        mHighlightedEntry = null;
    }

    // ---- geometry ---------------------------------------------------------

    /** Number of x slots: the x values, or more if an entry has a higher x index. */
    private int getXCount() {
        int count = mData == null ? 0 : mData.getXValCount();
        if (mData != null) {
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    count = Math.max(count, set.getEntryForIndex(i).getXIndex() + 1);
                }
            }
        }
        return Math.max(count, 1);
    }

    /** The x index whose slot holds the given x (in view pixels). */
    private int xIndexAt(float x) {
        int n = getXCount();
        float width = contentRight() - contentLeft();
        int index = width <= 0 ? (int) x : (int) Math.floor((x - contentLeft()) * n / width);
        return Math.max(0, Math.min(n - 1, index));
    }

    /** The middle of the x index's slot. */
    protected float xPosition(int xIndex) {
        return contentLeft() + (xIndex + 0.5f) * slotWidth();
    }

    protected float slotWidth() {
        return (contentRight() - contentLeft()) / (float) getXCount();
    }

    protected float contentLeft() {
        return getPaddingLeft();
    }

    protected float contentRight() {
        return getWidth() - getPaddingRight();
    }

    protected float contentTop() {
        return getPaddingTop();
    }

    protected float contentBottom() {
        return getHeight() - getPaddingBottom();
    }

    /** {min, max} of the scale of the given axis. */
    protected float[] yRange(YAxis.AxisDependency dependency) {
        YAxis axis = dependency == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        boolean any = false;
        float dataMin = 0f;
        float dataMax = 0f;
        if (mData != null) {
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                if (set.getAxisDependency() != dependency || set.getEntryCount() == 0) {
                    continue;
                }
                dataMin = any ? Math.min(dataMin, set.getYMin()) : set.getYMin();
                dataMax = any ? Math.max(dataMax, set.getYMax()) : set.getYMax();
                any = true;
            }
        }
        float min = axis.isAxisMinCustom() ? axis.getAxisMinValue() : Math.min(0f, dataMin);
        float max = axis.isAxisMaxCustom() ? axis.getAxisMaxValue() : dataMax;
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    protected float yPosition(float value, YAxis.AxisDependency dependency) {
        float[] range = yRange(dependency);
        float h = contentBottom() - contentTop();
        return contentBottom() - (value - range[0]) / (range[1] - range[0]) * h;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    // ---- drawing ----------------------------------------------------------

    /** Draws the data sets; called only when there is at least one entry. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getYValCount() == 0) {
            drawNoData(canvas);
            return;
        }
        drawData(canvas);
        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        if (mMarkerView != null && mHighlightedEntry != null) {
            IDataSet<? extends Entry> first = mData.getDataSetByIndex(0);
            float px = xPosition(mHighlightedEntry.getXIndex());
            float py = yPosition(mHighlightedEntry.getVal(), first.getAxisDependency());
            canvas.save();
            canvas.translate(px + mMarkerView.getXOffset(px), py + mMarkerView.getYOffset(py));
            mMarkerView.draw(canvas);
            canvas.restore();
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        mPaint.setStyle(Paint.Style.STROKE);
        for (LimitLine line : axis.getLimitLines()) {
            float y = yPosition(line.getLimit(), axis.getAxisDependency());
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            canvas.drawLine(contentLeft(), y, contentRight(), y, mPaint);
        }
    }

    private void drawNoData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(247, 189, 51));
        mPaint.setTextSize(dp(12f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (mNoDataText != null && mNoDataText.length() > 0) {
            canvas.drawText(mNoDataText, cx, cy, mPaint);
        }
        if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
            canvas.drawText(mNoDataTextDescription, cx, cy + mPaint.getTextSize() * 1.5f, mPaint);
        }
    }
}
