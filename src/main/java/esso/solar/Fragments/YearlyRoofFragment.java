/*
 * Fetches one year of figures for the station ID held in GlobalValues and shows them as four
 * formatted totals and a two-series bar chart, one bar pair per element of the reply's "listPR"
 * array. When the view is created, the year defaults to the current one and is fetched at once.
 * Tapping the year button opens a date picker; the chosen year is stored in the shared
 * GlobalValues object, every list and the chart are cleared, and the same fetch runs again.
 * getYearlyChartData sends an authenticated GET through Mysingleton and parses the reply in the
 * Volley callback. The value lists are fields that each reply appends to, so they must be emptied
 * before every new fetch.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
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

/**
 * The lists are created in onCreateView and filled only by the success callback of
 * getYearlyChartData, so they hold the bars of the last loaded year.
 */
public class YearlyRoofFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Button btnYear;
    private BarChart yearlyBarChart;
    /**
     * Raw per-element values in reply order, with JSON null stored as 0. They are also handed to
     * the marker view, which therefore sees the same index order as the chart labels.
     */
    private ArrayList<Float> givenFromTheNetworks;
    private ArrayList<Float> receivedFromTheNetworks;
    /**
     * Bar entries built from the two float lists, with index i as each entry's x position.
     */
    private ArrayList<BarEntry> givenFromTheNetworkBarEntry;
    private ArrayList<BarEntry> receivedFromTheNetworkBarEntry;
    private ArrayList<IBarDataSet> barDataSets;
    private ArrayList<String> months;
    /**
     * Scratch strings reused by each iteration of the parsing loop; they keep the last element's
     * values afterwards.
     */
    private String givenFromTheNetwork, receivedFromTheNetwork, month;

    private ProgressDialog pDialog;

    public YearlyRoofFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can read them back.
     */
    public static YearlyRoofFragment newInstance(String param1, String param2) {
        YearlyRoofFragment fragment = new YearlyRoofFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =inflater.inflate(R.layout.fragment_yearly_roof, container, false);

        final GlobalValues globalValues = (GlobalValues) getActivity().getApplication();

        btnYear = rootView.findViewById(R.id.btnYear);
        givenFromTheNetworks = new ArrayList<>();
        receivedFromTheNetworks = new ArrayList<>();

        givenFromTheNetworkBarEntry = new ArrayList<>();
        receivedFromTheNetworkBarEntry = new ArrayList<>();
        barDataSets = new ArrayList<>();

        months = new ArrayList<>();

        yearlyBarChart = rootView.findViewById(R.id.yearly_bar_chart);

        // "yyy" is not the two-letter form, so SimpleDateFormat prints the full year number. This
        // resets the shared year to the current year each time the view is built, even if another
        // year was picked earlier.
        globalValues.yillikTarih = new SimpleDateFormat("yyy").format(new Date());
        btnYear.setText(globalValues.yillikTarih);
        btnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                // The picker opens on today, but only the year it returns is used.
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                DatePickerDialog myDate = new DatePickerDialog(getContext(),
                        AlertDialog.THEME_TRADITIONAL, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        GlobalValues g = (GlobalValues) getActivity().getApplication();
                        // The shared year is updated before the fetch, so any other reader of
                        // yillikTarih sees the new year even if the request fails.
                        g.yillikTarih = year+"";


                        String date = year+"";
                        btnYear.setText(date);

                        // onResponse only appends, so without these clears the old year's values
                        // and entries would stay ahead of the new ones and shift every bar index.
                        receivedFromTheNetworks.clear();
                        givenFromTheNetworks.clear();
                        months.clear();
                        givenFromTheNetworkBarEntry.clear();
                        receivedFromTheNetworkBarEntry.clear();
                        barDataSets.clear();

                        // Drops the previous year's bars from the screen while the new request is
                        // pending.
                        yearlyBarChart.notifyDataSetChanged();
                        yearlyBarChart.invalidate();
                        yearlyBarChart.clearValues();

                        getYearlyChartData(g.yillikTarih);

                    }
                }, mYear, mMonth, mDay);

                // only the year is picked, so hide the day and month spinners
                myDate.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                myDate.getDatePicker().findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
                myDate.show();
            }
        });

        // First load for the current year; later loads come only from the picker.
        getYearlyChartData(globalValues.yillikTarih);

        return rootView;
    }

    /**
     * Builds the request URL by putting the year after "01." in beginDate and adding the station
     * ID. It shows a progress dialog and queues the request. All drawing happens later in the
     * callbacks, on the list fields that the caller must have cleared.
     */
    public void getYearlyChartData(String yillikTarih) {

        GlobalValues globalValues = (GlobalValues) getActivity().getApplication();

        String stationId = globalValues.getStationId();

        String url ="https://www.solar-portal.example:9811/Roof/GetAnnualProduction/?beginDate=01."+yillikTarih+"&stationId="+stationId;

        // The dialog cannot be cancelled, so it blocks the screen until the success or error
        // callback dismisses it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage(getResources().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();


        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                // Dismissed before the view check, so the dialog is closed even when the view is
                // already gone and nothing else is drawn.
                pDialog.dismiss();
                if (getView() == null) {
                    return;
                }
                try {

                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Caviar_Dreams_Bold.ttf");

                    JSONObject yillikResponse = new JSONObject(s);

                    DecimalFormat formatter = new DecimalFormat("###,###.###");

                    // org.json's getString returns the text "null" for a JSON null, so such totals
                    // become "0" and Float.parseFloat gets a number. The unit symbols below are
                    // used as returned.
                    String energyGivenFromTheNetwork = !"null".equals(yillikResponse.getString("totalGivenFromTheNetworkEnergy")) ? yillikResponse.getString("totalGivenFromTheNetworkEnergy") : "0";
                    String energyReceivedFromTheNetwork = !"null".equals(yillikResponse.getString("totalReceivedFromTheNetworkEnergy")) ? yillikResponse.getString("totalReceivedFromTheNetworkEnergy") : "0";
                    String incomeGivenFromTheNetwork = !"null".equals(yillikResponse.getString("totalIncomeGivenFromTheNetworkEnergy")) ? yillikResponse.getString("totalIncomeGivenFromTheNetworkEnergy") : "0";
                    String incomeReceivedFromTheNetwork = !"null".equals(yillikResponse.getString("totalIncomeReceivedFromTheNetworkEnergy")) ?  yillikResponse.getString("totalIncomeReceivedFromTheNetworkEnergy") : "0";

                    String energyGivenFromTheNetworkSymbol =  yillikResponse.getString("totalGivenFromTheNetworkEnergySymbol");
                    String energyReceivedFromTheNetworkSymbol =  yillikResponse.getString("totalReceivedFromTheNetworkEnergySymbol");
                    String incomeGivenFromTheNetworkSymbol = yillikResponse.getString("totalIncomeGivenFromTheNetworkEnergySymbol");
                    String incomeReceivedFromTheNetworkSymbol = yillikResponse.getString("totalIncomeReceivedFromTheNetworkEnergySymbol");

                    // The pattern groups thousands and keeps at most three decimals, for example
                    // 1234.5678 gives "1,234.568 " plus the symbol in an English locale.
                    String updatedEnergyGiven = formatter.format(Float.parseFloat(energyGivenFromTheNetwork))+" "+energyGivenFromTheNetworkSymbol;
                    String updatedEnergyReceived = formatter.format(Float.parseFloat(energyReceivedFromTheNetwork))+" "+energyReceivedFromTheNetworkSymbol;
                    String updatedIncomeGiven = formatter.format(Float.parseFloat(incomeGivenFromTheNetwork)) +" "+incomeGivenFromTheNetworkSymbol;
                    String updatedIncomeReceive = formatter.format(Float.parseFloat(incomeReceivedFromTheNetwork)) +" "+incomeReceivedFromTheNetworkSymbol;

                    TextView tv_endReceivedFromTheNetwork = getView().findViewById(R.id.tv_endReceivedFromTheNetwork);
                    TextView tv_endGivenFromTheNetwork = getView().findViewById(R.id.tv_endGivenFromTheNetwork);
                    TextView tv_endReceivedFromTheNetworkIncome = getView().findViewById(R.id.tv_endReceivedFromTheNetworkIncome);
                    TextView tv_endGivenFromTheNetworkIncome = getView().findViewById(R.id.tv_endGivenFromTheNetworkIncome);


                    tv_endGivenFromTheNetwork.setText(updatedEnergyGiven);
                    tv_endGivenFromTheNetwork.setTypeface(tf);

                    tv_endReceivedFromTheNetwork.setText(updatedEnergyReceived);
                    tv_endReceivedFromTheNetwork.setTypeface(tf);

                    tv_endGivenFromTheNetworkIncome.setText(updatedIncomeGiven);
                    tv_endGivenFromTheNetworkIncome.setTypeface(tf);

                    tv_endReceivedFromTheNetworkIncome.setText(updatedIncomeReceive);
                    tv_endReceivedFromTheNetworkIncome.setTypeface(tf);


                    // Each array element gives one label and one value for each series, so element
                    // k becomes bar pair k.
                    JSONArray jsonArray = yillikResponse.getJSONArray("listPR");
                    int length = jsonArray.length();

                    for (int i=0; i< length; i++){
                        JSONObject object = jsonArray.getJSONObject(i);

                        givenFromTheNetwork = object.getString("_givenFromTheNetworkEnergy");
                        receivedFromTheNetwork = object.getString("_receivedFromTheNetworkEnergy");
                        month = object.getString("_dateInt");

                        // Null becomes 0 instead of being skipped, so each element adds exactly
                        // one value to each list and stays aligned with months.
                        if (!"null".equals(givenFromTheNetwork)){

                            givenFromTheNetworks.add(Float.parseFloat(givenFromTheNetwork));
                        }
                        else{
                            givenFromTheNetworks.add(0.0f);
                        }
                        if (!"null".equals(receivedFromTheNetwork)){

                            receivedFromTheNetworks.add(Float.parseFloat(receivedFromTheNetwork));

                        }
                        else{
                            receivedFromTheNetworks.add(0.0f);
                        }

                        months.add(month);

                    }
                    // The chart API takes the x labels as an array, in the same order as the
                    // entries.
                    String[] labels = new String[months.size()];

                    for (int i =0; i<months.size(); i++)
                    {
                        labels[i] = months.get(i);
                    }

                    // The value becomes the bar height and i the x index, for example element 0
                    // draws above labels[0].
                    for (int i = 0; i < givenFromTheNetworks.size(); i++){

                        BarEntry barEntries = new BarEntry(givenFromTheNetworks.get(i), i);
                        givenFromTheNetworkBarEntry.add(barEntries);

                    }
                    for (int i = 0; i < receivedFromTheNetworks.size(); i++){

                        BarEntry barEntries = new BarEntry(receivedFromTheNetworks.get(i), i);
                        receivedFromTheNetworkBarEntry.add(barEntries);

                    }

                    // The two series get fixed colours and legend texts from string resources.
                    BarDataSet iarDataSet1 = new BarDataSet(givenFromTheNetworkBarEntry, (getResources().getString(R.string.sebekeye_verilen)));
                    BarDataSet iarDataSet2 = new BarDataSet(receivedFromTheNetworkBarEntry, (getResources().getString(R.string.sebekeden_alinan)));
                    iarDataSet2.setColor(Color.rgb(124, 181, 236));
                    iarDataSet1.setColor(Color.rgb(144, 237, 125));

                    // Each series has its own y axis, so the two heights are scaled separately and
                    // are not drawn to a common scale.
                    iarDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    iarDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);


                    barDataSets.add(iarDataSet1);
                    barDataSets.add(iarDataSet2);

                    // Both sets share the labels array, so each label index holds one bar from
                    // each series.
                    BarData barData = new BarData(labels, barDataSets);

                    yearlyBarChart.setData(barData);
                    yearlyBarChart.notifyDataSetChanged();
                    yearlyBarChart.invalidate();
                    yearlyBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    yearlyBarChart.setDescription("");
                    yearlyBarChart.setBackgroundColor(Color.WHITE);

                    // Both axes start at zero, so small values are not drawn from a raised
                    // baseline.
                    yearlyBarChart.getAxisLeft().setAxisMinValue(0f);
                    yearlyBarChart.getAxisRight().setAxisMinValue(0f);
                    yearlyBarChart.animateXY(1500, 1500);
                    yearlyBarChart.getLegend().setEnabled(true);
                    // This later call overrides the white set above, so the chart ends with a
                    // light grey background.
                    yearlyBarChart.setBackgroundColor(Color.rgb(238, 238, 238));
                    yearlyBarChart.setNoDataTextDescription("");
                    yearlyBarChart.setNoDataText("");
                    // Resets any zoom or pan left from the previous year.
                    yearlyBarChart.fitScreen();
                    yearlyBarChart.setTouchEnabled(true);

                    ArrayList<String> list = new ArrayList<>(Arrays.asList(labels));
                    // The marker gets the labels and both raw value lists. It also gets the
                    // given-energy total's symbol with a leading space as its unit text, so both
                    // series are shown with that one unit.
                    GesCustomBarMarkerView mv = new GesCustomBarMarkerView(getActivity().getApplicationContext(), R.layout.activity_custom_marker_view, list, givenFromTheNetworks, receivedFromTheNetworks, getResources().getString(R.string.aybaslik),  " "+yillikResponse.getString("totalGivenFromTheNetworkEnergySymbol"));

                    // set the marker to the chart
                    yearlyBarChart.setMarkerView(mv);

                } catch (JSONException e) {
                    // On a JSON error, the text views and lists may already be partly filled, and
                    // the chart keeps whatever it had.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is closed and the error is logged; the cleared chart stays empty.
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                GlobalValues globalValues = (GlobalValues) getActivity().getApplication();

                String token = "Bearer " + globalValues.getAccess_Token();
                Map<String, String> headers = new HashMap<String , String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", token);
                return headers;
            }
        };

        // The request is added to the queue from Mysingleton.
        Mysingleton.getInstance(getActivity().getApplicationContext()).addToRequestque(stringRequest);

    }
}
