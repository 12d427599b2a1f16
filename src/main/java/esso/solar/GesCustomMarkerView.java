/*
 * Chart marker popup for daily data. It reads five parallel lists, passed to the constructor, at
 * the highlighted entry's x index. It writes five lines into one TextView: date, daily power,
 * energy received from the grid, energy given to the grid and daily consumption. Each label comes
 * from string resources. The three energy values share a caller-supplied unit suffix. The popup is
 * centred on the touched point through the negative half-size offsets.
 */
package esso.solar;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class GesCustomMarkerView extends MarkerView {
    private TextView tvContent = findViewById(R.id.tvContent);
    private ArrayList<String> mXLabelDates;
    private ArrayList<Float> mYLabelEnergies;
    private ArrayList<Float> mYLabelReceivedEnergiesFromTheNetwork;
    private ArrayList<Float> mYLabeldailyConsumptions;
    private ArrayList<Float> mYLabelGivenEnergiesFromTheNetwork;
    private String powerParameter;


    /**
     * The lists are matched by position, so element i of each one must describe the same day;
     * PowerParameter is appended right after each of the last three values.
     */
    public GesCustomMarkerView(Context context, int layoutResource, ArrayList<String> xLabelDates,
                               ArrayList<Float> yLabelEnergies, ArrayList<Float> yLabelReceivedEnergiesFromTheNetwork,
                               ArrayList<Float> yLabelDailyConsumption, ArrayList<Float> yLabelGivenEnergiesFromTheNetwork,
                               String PowerParameter) {
        super(context, layoutResource);

        mXLabelDates = xLabelDates;
        mYLabelEnergies = yLabelEnergies;
        mYLabelReceivedEnergiesFromTheNetwork = yLabelReceivedEnergiesFromTheNetwork;
        mYLabeldailyConsumptions = yLabelDailyConsumption;
        mYLabelGivenEnergiesFromTheNetwork = yLabelGivenEnergiesFromTheNetwork;
        powerParameter = PowerParameter;

    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String gunlukac = getResources().getString(R.string.gunlukac);
        String sebekedenalinan = getResources().getString(R.string.sebekeden_alinan);
        String sebekeyeverilen = getResources().getString(R.string.sebekeye_verilen);
        String dailyconsumption = getResources().getString(R.string.daily_consumption);
        String tarih = getResources().getString(R.string.tarih);

        // Each lookup uses the same x index and throws IndexOutOfBoundsException if any list is
        // shorter than the chart's x range.
        Float yLabelTextEnergy = mYLabelEnergies.get(e.getXIndex());
        Float yLabelTextReceivedEnergiesFromTheNetwork = mYLabelReceivedEnergiesFromTheNetwork.get(e.getXIndex());
        Float yLabelTextGivenEnergiesFromTheNetwork = mYLabelGivenEnergiesFromTheNetwork.get(e.getXIndex());
        Float yLabelTextDailyConsumption = mYLabeldailyConsumptions.get(e.getXIndex());

        String dateLine = tarih + " : " + mXLabelDates.get(e.getXIndex()) + " \n";
        // This line always ends in a fixed " kW", unlike the next three lines, which use
        // powerParameter.
        String energyLine = gunlukac + " : " + yLabelTextEnergy + " kW \n";
        String receivedLine = sebekedenalinan + " : " + yLabelTextReceivedEnergiesFromTheNetwork + powerParameter + " \n";
        String givenLine = sebekeyeverilen + " : " + yLabelTextGivenEnergiesFromTheNetwork + powerParameter + " \n";
        // The last line has no trailing newline, so the popup does not end with a blank line.
        String consumptionLine = dailyconsumption + " : " + yLabelTextDailyConsumption + powerParameter;


        tvContent.setSingleLine(false);
        // The display order (date, power, received, given, consumption) differs from the fetch
        // order above, so reordering lines only means changing this concatenation.
        tvContent.setText(dateLine + energyLine + receivedLine + givenLine + consumptionLine);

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
