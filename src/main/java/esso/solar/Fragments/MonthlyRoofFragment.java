/*
 * Shows one month of a roof station's energy exchange with the grid: a bar chart of daily values
 * and four total labels. onCreateView stores the current month in the shared application object,
 * labels the button and starts the first fetch. Picking a month in the dialog stores a new month
 * string, clears every list field and the chart, then fetches again. getMonthlyChartData sends an
 * authenticated GET, fills the totals and parses the daily list into parallel day and value lists.
 * It then builds two bar sets on separate axes and attaches a marker that reads those same lists,
 * so each fetch depends on them being empty beforehand.
 */
package esso.solar.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import esso.solar.GesCustomBarMarkerView;
import esso.solar.GlobalValues.GlobalValues;
import esso.solar.Mysingleton;
import esso.solar.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyRoofFragment extends Fragment {

    private BarChart monthlyBarChart;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Two-character day labels, one per item of the response list; index i lines up with index i
     * of givenFromTheNetworks and receivedFromTheNetworks.
     */
    private ArrayList<String> days;
    /**
     * Rebuilt from the float lists after each response, using each value's list position as its x
     * index.
     */
    private ArrayList<BarEntry> givenFromTheNetworkBarEntry;
    private ArrayList<BarEntry> receivedFromTheNetworkBarEntry;
    /**
     * Daily values with server nulls stored as 0f; the marker view is handed this same list
     * instance.
     */
    private ArrayList<Float> givenFromTheNetworks;
    private ArrayList<Float> receivedFromTheNetworks;
    /**
     * Holds the two data sets passed to BarData; cleared along with the other lists before a new
     * month is loaded.
     */
    private ArrayList<IBarDataSet> barDataSets;
    /**
     * Scratch values overwritten for every item of the response loop.
     */
    private String day;
    private String givenFromTheNetwork;
    private String receivedFromTheNetwork;
    /**
     * A new dialog is created on each fetch and kept here so that either listener can dismiss it.
     */
    private ProgressDialog pDialog;
    private String mParam1;
    private String mParam2;
    private Button btnMonthYear;

    /**
     * The Fragment framework recreates fragments through this no-argument constructor, so it must
     * remain public and empty.
     */
    public MonthlyRoofFragment() {
    }

    /**
     * Stores both strings in the arguments bundle, so they survive recreation and onCreate can
     * read them back.
     */
    public static MonthlyRoofFragment newInstance(String param1, String param2) {
        MonthlyRoofFragment fragment = new MonthlyRoofFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor and
        // setArguments was never called.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_monthly_roof, container, false);
        // Requires the application class to be GlobalValues, otherwise this cast throws.
        final GlobalValues globalValues = (GlobalValues) getActivity().getApplication();
        // Lists are created fresh with each new view; the response handler only appends to them.
        givenFromTheNetworks = new ArrayList<>();
        receivedFromTheNetworks= new ArrayList<>();
        givenFromTheNetworkBarEntry  = new ArrayList<>();
        receivedFromTheNetworkBarEntry  = new ArrayList<>();
        barDataSets  = new ArrayList<>();
        days = new ArrayList<>();

        // Zero-padded month and four-digit year, e.g. March 2024 gives "03.2024".
        SimpleDateFormat sdf = new SimpleDateFormat("MM.yyyy");
        Date date = new Date();
        String strDate = sdf.format(date);
        // The shared field read back through getAylikTarih, so other screens using GlobalValues
        // see the month chosen here.
        globalValues.aylikTarih = strDate;

        monthlyBarChart = rootView.findViewById(R.id.monthly_bar_chart);
        btnMonthYear = rootView.findViewById(R.id.btnMonthYear);
        // At first the label is numeric, e.g. "03.2024"; a pick replaces it with a month name and
        // year.
        btnMonthYear.setText(globalValues.getAylikTarih());

        btnMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the month that is currently
                // shown.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // The listener's year parameter hides the outer year; inside it, year is the
                // user's choice.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        final GlobalValues globalValues = (GlobalValues) getActivity().getApplication();

                        // monthOfYear is zero-based, so +1 gives the calendar month; e.g.
                        // monthOfYear 2 and year 2024 set the mart string plus " 2024".
                        if(monthOfYear+1 == 1){
                            btnMonthYear.setText(getString(R.string.ocak)+" "+year);
                        }
                        if(monthOfYear+1 == 2){
                            btnMonthYear.setText(getString(R.string.subat)+" "+year);
                        }
                        if(monthOfYear+1 == 3){
                            btnMonthYear.setText(getString(R.string.mart)+" "+year);
                        }
                        if(monthOfYear+1 == 4){
                            btnMonthYear.setText(getString(R.string.nisan)+" "+year);
                        }
                        if(monthOfYear+1 == 5){
                            btnMonthYear.setText(getString(R.string.mayıs)+" "+year);
                        }
                        if(monthOfYear+1 == 6){
                            btnMonthYear.setText(getString(R.string.haziran)+" "+year);
                        }
                        if(monthOfYear+1 == 7){
                            btnMonthYear.setText(getString(R.string.temmuz)+" "+year);
                        }
                        if(monthOfYear+1 == 8){
                            btnMonthYear.setText(getString(R.string.agustos)+" "+year);
                        }
                        if(monthOfYear+1 == 9){
                            btnMonthYear.setText(getString(R.string.eylul)+" "+year);
                        }
                        if(monthOfYear+1 == 10){
                            btnMonthYear.setText(getString(R.string.ekim)+" "+year);
                        }
                        if(monthOfYear+1 == 11){
                            btnMonthYear.setText(getString(R.string.kasim)+" "+year);
                        }
                        if(monthOfYear+1 == 12){
                            btnMonthYear.setText(getString(R.string.aralik)+" "+year);
                        }


                        // Unlike the first value, this has no zero padding: monthOfYear 2 and year
                        // 2024 give "3.2024", while the initial value is "03.2024".
                        globalValues.aylikTarih = (monthOfYear+1)+"."+year;

                        // Must run before the fetch because the response appends to these lists;
                        // skipping it would stack the new month after the old one and shift every
                        // index.
                        receivedFromTheNetworks.clear();
                        givenFromTheNetworks.clear();
                        days.clear();
                        givenFromTheNetworkBarEntry.clear();
                        receivedFromTheNetworkBarEntry.clear();
                        barDataSets.clear();
                        monthlyBarChart.notifyDataSetChanged();
                        monthlyBarChart.invalidate();
                        // Drops the old data so the previous month's bars are not drawn while the
                        // request is pending.
                        monthlyBarChart.clearValues();
                        getMonthlyChartData(globalValues.getAylikTarih());
                    }
                }, year, month, day);
                // hide the day spinner so only month and year can be picked
                dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                // Only the month and year spinners stay visible; the chosen day is ignored by
                // onDateSet.
                dialog.show();
            }
        });

        // First load uses the current month written above.
        getMonthlyChartData(globalValues.aylikTarih);

        return rootView;
    }

    /**
     * beginDate is the month string, e.g. "03.2024"; a non-cancelable progress dialog blocks the
     * screen until the success or error listener dismisses it.
     */
    public void getMonthlyChartData(String beginDate){
        final GlobalValues globalValues = (GlobalValues) getActivity().getApplication();
        // The month and station id are concatenated straight into the query string.
        String url = "https://api.example:9811/Roof/GetMonthlyProduction?beginDate="+beginDate+"&stationId="+globalValues.getStationId();
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage(getResources().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest objectRequest = new StringRequest(
                com.android.volley.Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the dialog closes even when the view is already gone;
                        // getView is null after the view is destroyed, and the handler then stops
                        // before touching any widget.
                        pDialog.dismiss();
                        if (getView() == null) {
                            return;
                        }
                        try {
                            Typeface tf;
                            // The font is loaded from assets again on every response and applied
                            // to all four totals.
                            tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
                            JSONObject jsonObject = new JSONObject(response);
                            // Groups thousands and keeps up to three decimals with the default
                            // locale's symbols; e.g. 12345.6789 becomes "12,345.679" where the
                            // comma is the grouping mark.
                            DecimalFormat dc = new DecimalFormat("###,###.###");

                            // org.json returns the text "null" for a JSON null, so each total
                            // becomes "0" in that case; a missing key throws JSONException and
                            // ends the handler.
                            String totalGivenFromTheNetworkEnergy = (!"null".equals(jsonObject.getString("totalGivenFromTheNetworkEnergy"))) ? jsonObject.getString("totalGivenFromTheNetworkEnergy") : "0";
                            String totalReceivedFromTheNetworkEnergy = (!"null".equals(jsonObject.getString("totalReceivedFromTheNetworkEnergy"))) ? jsonObject.getString("totalReceivedFromTheNetworkEnergy") : "0";
                            String totalIncomeGivenFromTheNetworkEnergy = (!"null".equals(jsonObject.getString("totalIncomeGivenFromTheNetworkEnergy"))) ? jsonObject.getString("totalIncomeGivenFromTheNetworkEnergy") : "0";
                            String totalIncomeReceivedFromTheNetworkEnergy = (!"null".equals(jsonObject.getString("totalIncomeReceivedFromTheNetworkEnergy"))) ? jsonObject.getString("totalIncomeReceivedFromTheNetworkEnergy") : "0";


                            // Each total is followed by a space and the unit text from the
                            // matching key ending in "Symbol".
                            String strtotalGivenFromTheNetworkEnergy = dc.format(Float.parseFloat(totalGivenFromTheNetworkEnergy))+" "+jsonObject.getString("totalGivenFromTheNetworkEnergySymbol");
                            String strtotalReceivedFromTheNetworkEnergy = dc.format(Float.parseFloat(totalReceivedFromTheNetworkEnergy))+" "+jsonObject.getString("totalReceivedFromTheNetworkEnergySymbol");
                            String strtotalIncomeGivenFromTheNetworkEnergy = dc.format(Float.parseFloat(totalIncomeGivenFromTheNetworkEnergy))+" "+jsonObject.getString("totalIncomeGivenFromTheNetworkEnergySymbol");
                            String strtotalIncomeReceivedFromTheNetworkEnergy= dc.format(Float.parseFloat(totalIncomeReceivedFromTheNetworkEnergy))+" "+jsonObject.getString("totalIncomeReceivedFromTheNetworkEnergySymbol");

                            final TextView tv_endGivenFromTheNetwork = getView().findViewById(R.id.tv_endGivenFromTheNetwork);
                            final TextView tv_endReceivedFromTheNetwork = getView().findViewById(R.id.tv_endReceivedFromTheNetwork);
                            final TextView tv_endGivenFromTheNetworkIncome = getView().findViewById(R.id.tv_endGivenFromTheNetworkIncome);
                            final TextView tv_endReceivedFromTheNetworkIncome = getView().findViewById(R.id.tv_endReceivedFromTheNetworkIncome);


                            tv_endGivenFromTheNetwork.setText(strtotalGivenFromTheNetworkEnergy);
                            tv_endGivenFromTheNetwork.setTypeface(tf);

                            tv_endReceivedFromTheNetwork.setText(strtotalReceivedFromTheNetworkEnergy);
                            tv_endReceivedFromTheNetwork.setTypeface(tf);

                            tv_endGivenFromTheNetworkIncome.setText(strtotalIncomeGivenFromTheNetworkEnergy);
                            tv_endGivenFromTheNetworkIncome.setTypeface(tf);

                            tv_endReceivedFromTheNetworkIncome.setText(strtotalIncomeReceivedFromTheNetworkEnergy);
                            tv_endReceivedFromTheNetworkIncome.setTypeface(tf);


                            // Each element yields one day: one label and one value in each float
                            // list.
                            JSONArray jsonArray = jsonObject.getJSONArray("listPR");
                            for(int i = 0, count = jsonArray.length(); i< count; i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                givenFromTheNetwork = jsonObj.getString("_givenFromTheNetworkEnergy");
                                receivedFromTheNetwork = jsonObj.getString("_receivedFromTheNetworkEnergy");
                                // Takes characters 8 and 9 of the date text; for a value laid out
                                // like "2024-03-15T00:00:00" that is "15". A shorter string
                                // throws.
                                day = jsonObj.getString("_date").substring(8,10);

                                // Null values become 0f instead of being skipped, so days and both
                                // value lists keep the same length and order.
                                if(!"null".equals(givenFromTheNetwork))
                                    givenFromTheNetworks.add(Float.parseFloat(givenFromTheNetwork));
                                else
                                    givenFromTheNetworks.add(0f);

                                if(!"null".equals(receivedFromTheNetwork))
                                    receivedFromTheNetworks.add(Float.parseFloat(receivedFromTheNetwork));
                                else
                                    receivedFromTheNetworks.add(0f);

                                days.add(day);
                            }
                            // creating labels
                            String[] labels = new String[days.size()];
                            for(int i = 0; i < days.size(); i++){
                                labels[i] = days.get(i);
                            }

                            for (int i = 0; i < givenFromTheNetworks.size(); i++) {
                                float value = givenFromTheNetworks.get(i);
                                // Uses the two-argument value and x-index constructor; the index i
                                // ties each bar to labels[i].
                                BarEntry barEntry = new BarEntry(value, i);
                                givenFromTheNetworkBarEntry.add(barEntry);
                            }

                            for(int i = 0; i < receivedFromTheNetworks.size(); i++){
                                float value = receivedFromTheNetworks.get(i);
                                BarEntry barEntry = new BarEntry(value, i);
                                receivedFromTheNetworkBarEntry.add(barEntry);
                            }


                            // Delivered energy goes on the right axis and received energy on the
                            // left, so each set is scaled on its own axis.
                            BarDataSet barDataSet1 = new BarDataSet(givenFromTheNetworkBarEntry, getResources().getString(R.string.sebekeye_verilen));
                            BarDataSet barDataSet2 = new BarDataSet(receivedFromTheNetworkBarEntry, getResources().getString(R.string.sebekeden_alinan));
                            barDataSet2.setColor(Color.rgb(124,181,236));
                            barDataSet1.setColor(Color.rgb(144,237,125));
                            barDataSet1.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            barDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
                            barDataSets.add(barDataSet1);
                            barDataSets.add(barDataSet2);

                            // One x slot per label, with one bar from each set side by side in
                            // every slot.
                            BarData barData = new BarData(labels, barDataSets);
                            monthlyBarChart.setData(barData);
                            // Tells the chart its data changed and schedules a redraw with the new
                            // entries.
                            monthlyBarChart.notifyDataSetChanged();
                            monthlyBarChart.invalidate();

                            monthlyBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                            monthlyBarChart.setDescription("");

                            monthlyBarChart.setBackgroundColor(Color.WHITE);
                            // Both axes start at zero so bar heights are comparable from the
                            // baseline.
                            monthlyBarChart.getAxisLeft().setAxisMinValue(0);
                            monthlyBarChart.getAxisRight().setAxisMinValue(0);

                            // Bars animate in over 1500 ms on both axes.
                            monthlyBarChart.animateXY(1500, 1500);

                            Legend l = monthlyBarChart.getLegend();
                            l.setEnabled(true);
                            // Overrides the white background set a few lines above; this grey is
                            // what shows.
                            monthlyBarChart.setBackgroundColor(Color.rgb(238,238,238));
                            monthlyBarChart.setNoDataTextDescription("");
                            monthlyBarChart.setNoDataText("");
                            // Resets any zoom or pan left from the previous month.
                            monthlyBarChart.fitScreen();
                            monthlyBarChart.setTouchEnabled(true);

                            ArrayList<String> mList = new ArrayList<String>(Arrays.asList(labels));

                            // The marker receives the labels, both value lists, the day word and
                            // the received-energy unit with a leading space; the value lists are
                            // the live fields, which the next month pick clears.
                            GesCustomBarMarkerView marker = new GesCustomBarMarkerView(getActivity().getApplicationContext(), R.layout.activity_custom_marker_view, mList, givenFromTheNetworks,receivedFromTheNetworks,getResources().getString(R.string.gun),
                                    " "+jsonObject.getString("totalReceivedFromTheNetworkEnergySymbol"));
                            monthlyBarChart.setMarkerView(marker);

                        } catch (JSONException e) {
                            // On a JSON error the screen keeps whatever was filled before the
                            // failing key.
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path only dismisses the dialog and logs; the chart stays as it
                        // was cleared.
                        pDialog.dismiss();
                        Log.e("Error", "Unable to parse json array");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final GlobalValues globalValues = (GlobalValues) getActivity().getApplication();
                String auth = "Bearer "+ globalValues.getAccess_Token();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // Queued on the app-wide request queue; Volley delivers both listeners on the main thread,
        // which is why they can update views directly.
        Mysingleton.getInstance(getActivity().getApplicationContext()).addToRequestque(objectRequest);
    }
}
