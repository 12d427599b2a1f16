/*
 * Shows one day's roof energy readings as a four-line chart. The day is taken from the shared
 * GlobalValues application object, or today if none is set. That day and the station id are sent
 * to a web endpoint, and each row of the reply's listOzet array becomes one value in four parallel
 * float lists. These lists are turned into chart entries indexed by row position: production is
 * drawn against the left axis, and grid received, consumption and grid given against the right.
 * The lists and date labels are kept in fields so the response callback can refill them and pass
 * them to a GesCustomMarkerView for touch details. Each request shows a blocking progress dialog,
 * which both the success and error callbacks dismiss.
 */
package esso.solar.Fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import esso.solar.GesCustomMarkerView;
import esso.solar.GlobalValues.GlobalValues;
import esso.solar.Mysingleton;
import esso.solar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyRoofChartFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Today's date in dd.MM.yyyy form, used only as the fallback when GlobalValues holds no day
     * yet.
     */
    private String currentDateAndTime;

    /**
     * Created anew by each getLineChartData call and dismissed by whichever Volley callback runs.
     */
    private ProgressDialog pDialog;
    private String stationId;

    /**
     * Rebuilt on every response, so the styling below is applied again each time.
     */
    private LineDataSet datasetOfEnergy;
    private LineDataSet datasetOfReceivedFromTheNetwork;
    private LineDataSet datasetOfDailyConsumption;
    private LineDataSet datasetOfGivenFromTheNetwork;

    /**
     * Row date labels in the order received; they become the chart's x-axis labels.
     */
    private ArrayList<String> dates;
    /**
     * After each response, index i of each of these four lists holds row i of the latest listOzet
     * reply, with a JSON null stored as 0.
     */
    private ArrayList<Float> energies;
    private ArrayList<Float> receivedEnergiesFromTheNetwork;
    private ArrayList<Float> dailyConsumptions;
    private ArrayList<Float> givenEnergiesFromTheNetwork;


    /**
     * Chart entries built from the float lists above, each using its row index as the x position.
     */
    private ArrayList<Entry> yAxesOfEnergy;
    private ArrayList<Entry> yAxesOfReceivedFromTheNetwork;
    private ArrayList<Entry> yAxesOfDailyConsumption;
    private ArrayList<Entry> yAxesOfGivenFromTheNetwork;


    private LineChart dailyLineChart;

    /**
     * The collection handed to LineData; it is cleared and refilled with the four series on each
     * response.
     */
    private ArrayList<ILineDataSet> dailyLineDataSet = new ArrayList<>();

    /**
     * Puts both strings in the argument bundle so they survive when the system re-creates the
     * fragment through the empty constructor.
     */
    public static DailyRoofChartFragment newInstance(String param1, String param2) {
        DailyRoofChartFragment fragment = new DailyRoofChartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DailyRoofChartFragment() {
        // Required empty public constructor
    }

    /**
     * Copies the bundle arguments back into fields; without arguments both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout, reads the station id, creates the empty lists and starts the first
     * load. The chart is filled later, in the network callback, not before this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_daily_roof_chart, container, false);

        // The hosting application must be GlobalValues, or this cast throws ClassCastException.
        GlobalValues globalValues = (GlobalValues) getActivity().getApplication();
        stationId = globalValues.getStationId();
        dailyLineChart = view.findViewById(R.id.daily_line_chart);

        energies = new ArrayList<>();
        receivedEnergiesFromTheNetwork = new ArrayList<>();
        dailyConsumptions = new ArrayList<>();
        givenEnergiesFromTheNetwork = new ArrayList<>();
        dates = new ArrayList<>();

        yAxesOfEnergy = new ArrayList<>();
        yAxesOfReceivedFromTheNetwork = new ArrayList<>();
        yAxesOfDailyConsumption = new ArrayList<>();
        yAxesOfGivenFromTheNetwork = new ArrayList<>();


        // The fallback uses a two-digit day and month with a four-digit year, so the fifth of
        // March becomes 05.03 followed by the year.
        currentDateAndTime = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Only a null shared date is replaced, so a day already picked on the calendar in
        // DailyRoofFragment is kept and this chart shows that day.
        if (globalValues.gunluktarih==null){
            globalValues.gunluktarih = currentDateAndTime;
        }
        getLineChartData(globalValues.getGunluktarih());

        return view;
    }

    /**
     * Shows a non-cancellable progress dialog, then queues an authenticated GET for the given
     * date. All parsing and drawing happen later, in the callbacks, which Volley runs on the main
     * thread.
     */
    public void getLineChartData(String date){
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage(getResources().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();

        // The station id and date go into the query string exactly as given, in the same text form
        // stored in GlobalValues.
        String url = "https://www.roofdata.example:9811/Roof/GetLineChartSimple?stationId=" + stationId+"&reqDate="+date;
        // A final copy lets the anonymous listener use the requested date as the chart
        // description.
        final String finalDate = date;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first so it closes even when the view is gone
                        // and the method returns early.
                        pDialog.dismiss();
                        // A null view means the fragment's view was destroyed while the request
                        // was in flight, so the chart must not be touched.
                        if (getView() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-array listOzet throws JSONException, which the
                            // catch below only logs.
                            JSONArray jsonArray = jsonObject.getJSONArray("listOzet");


                            // The old values are cleared before parsing so that loading another
                            // day does not append to the previous day's series.
                            energies.clear();
                            receivedEnergiesFromTheNetwork.clear();
                            dailyConsumptions.clear();
                            givenEnergiesFromTheNetwork.clear();
                            dailyLineDataSet.clear();
                            yAxesOfEnergy.clear();
                            yAxesOfReceivedFromTheNetwork.clear();
                            yAxesOfDailyConsumption.clear();
                            yAxesOfGivenFromTheNetwork.clear();
                            dailyLineChart.notifyDataSetChanged();
                            dailyLineChart.invalidate();

                            // Each row adds exactly one value to each of the four float lists, so
                            // they stay the same length and index-aligned.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);

                                // getString turns a JSON null into the text "null" and a number
                                // into its text, such as 3.5 into "3.5".
                                String dailyProduction = object.getString("dailyProduction");
                                String date = object.getString("date");
                                String receivedFromTheNetwork = object.getString("receivedFromTheNetwork");
                                String consumption = object.getString("consumption");
                                String givenFromTheNetwork = object.getString("givenFromTheNetwork");

                                // "null" is stored as 0. For example, a row with dailyProduction
                                // null and consumption 3.5 adds 0 to energies and 3.5 to
                                // dailyConsumptions.
                                if (!"null".equals(dailyProduction)){
                                    energies.add(Float.parseFloat(dailyProduction));
                                }else {
                                    energies.add(0f);
                                }
                                if(!"null".equals(receivedFromTheNetwork)){
                                    receivedEnergiesFromTheNetwork.add(Float.parseFloat(receivedFromTheNetwork));
                                }else {
                                    receivedEnergiesFromTheNetwork.add(0f);
                                }
                                if(!"null".equals(consumption)){
                                    dailyConsumptions.add(Float.parseFloat(consumption));
                                }else {
                                    dailyConsumptions.add(0f);
                                }
                                if (!"null".equals(givenFromTheNetwork)){
                                    givenEnergiesFromTheNetwork.add(Float.parseFloat(givenFromTheNetwork));
                                }else {
                                    givenEnergiesFromTheNetwork.add(0f);
                                }

                                dates.add(date);
                            }

                            // The labels are copied to an array because this LineData constructor
                            // takes its x labels as String[].
                            String [] stringDates = new String[dates.size()];
                            for (int i = 0; i<dates.size(); i++){
                                stringDates[i] = dates.get(i);
                            }

                            // Entry takes the value first and the x index second, so row i is
                            // plotted at position i and labelled stringDates[i]. For example,
                            // energies [4.2, 0] gives 4.2 at x 0 and 0 at x 1.
                            for(int i =0;i<energies.size();i++){
                                yAxesOfEnergy.add(new Entry(energies.get(i), i));
                            }
                            for (int i = 0; i < receivedEnergiesFromTheNetwork.size(); i++){
                                yAxesOfReceivedFromTheNetwork.add(new Entry(receivedEnergiesFromTheNetwork.get(i), i));
                            }
                            for (int i = 0; i < dailyConsumptions.size(); i++){
                                yAxesOfDailyConsumption.add(new Entry(dailyConsumptions.get(i), i));
                            }
                            for (int i = 0; i<givenEnergiesFromTheNetwork.size(); i++){
                                yAxesOfGivenFromTheNetwork.add(new Entry(givenEnergiesFromTheNetwork.get(i), i));
                            }


                            // The legend labels come from string resources.
                            datasetOfEnergy = new LineDataSet(yAxesOfEnergy,getResources().getString(R.string.gunlukac));
                            datasetOfReceivedFromTheNetwork = new LineDataSet(yAxesOfReceivedFromTheNetwork,getResources().getString(R.string.sebekeden_alinan));
                            datasetOfDailyConsumption = new LineDataSet(yAxesOfDailyConsumption,getResources().getString(R.string.daily_consumption));
                            datasetOfGivenFromTheNetwork = new LineDataSet(yAxesOfGivenFromTheNetwork,getResources().getString(R.string.sebekeye_verilen));

                            // Production uses the left axis and the other three series share the
                            // right, so each axis scales to its own values.
                            datasetOfEnergy.setAxisDependency(YAxis.AxisDependency.LEFT);
                            datasetOfReceivedFromTheNetwork.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            datasetOfGivenFromTheNetwork.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            datasetOfDailyConsumption.setAxisDependency(YAxis.AxisDependency.RIGHT);

                            datasetOfEnergy.setDrawCircles(false);
                            datasetOfEnergy.setColor(Color.rgb(20, 208, 28));
                            datasetOfEnergy.setFillColor(Color.rgb(20, 208, 28));
                            // Only the production line is filled beneath; the other three are
                            // plain lines.
                            datasetOfEnergy.setDrawFilled(true);
                            datasetOfEnergy.setLineWidth(2f);
                            datasetOfEnergy.setDrawValues(false);

                            datasetOfReceivedFromTheNetwork.setDrawCircles(false);
                            datasetOfReceivedFromTheNetwork.setColor(Color.rgb(68, 98, 213));
                            datasetOfReceivedFromTheNetwork.setLineWidth(2f);
                            datasetOfReceivedFromTheNetwork.setDrawValues(false);

                            datasetOfDailyConsumption.setDrawCircles(false);
                            datasetOfDailyConsumption.setColor(Color.rgb(167, 197, 163));
                            datasetOfDailyConsumption.setLineWidth(1.7f);
                            datasetOfDailyConsumption.setDrawValues(false);

                            datasetOfGivenFromTheNetwork.setDrawCircles(false);
                            datasetOfGivenFromTheNetwork.setColor(Color.rgb(255, 113, 113));
                            datasetOfGivenFromTheNetwork.setLineWidth(1.7f);
                            datasetOfGivenFromTheNetwork.setDrawValues(false);


                            // The order added here sets the legend order: production, received,
                            // consumption, given.
                            dailyLineDataSet.add(datasetOfEnergy);
                            dailyLineDataSet.add(datasetOfReceivedFromTheNetwork);
                            dailyLineDataSet.add(datasetOfDailyConsumption);
                            dailyLineDataSet.add(datasetOfGivenFromTheNetwork);

                            // notifyDataSetChanged makes the chart recompute its ranges from the
                            // new data before invalidate redraws it.
                            LineData data = new LineData(stringDates, dailyLineDataSet);
                            dailyLineChart.setData(data);
                            dailyLineChart.notifyDataSetChanged();
                            dailyLineChart.invalidate();

                            dailyLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                            // The chart description shows the requested date string.
                            dailyLineChart.setDescription(finalDate);
                            dailyLineChart.setBackgroundColor(Color.WHITE);
                            // Both axes animate over 1500 ms on each load.
                            dailyLineChart.animateXY(1500,1500);
                            dailyLineChart.getLegend().setEnabled(true);
                            // Both axes start at 0, so with all-zero data the lines lie along the
                            // bottom edge.
                            dailyLineChart.getAxisLeft().setAxisMinValue(0);
                            dailyLineChart.getAxisRight().setAxisMinValue(0);
                            // A single space replaces the library's default empty-chart texts.
                            dailyLineChart.setNoDataTextDescription(" ");
                            dailyLineChart.setNoDataText(" ");
                            // Resets any zoom left over from the chart shown before.
                            dailyLineChart.fitScreen();
                            dailyLineChart.setTouchEnabled(true);

                            // The marker gets the labels and the four value lists for the touched
                            // point, with " kWh" as the unit suffix.
                            final ArrayList<String> dateArray = new ArrayList<>(Arrays.asList(stringDates));
                            GesCustomMarkerView markerView = new GesCustomMarkerView(getActivity().getApplicationContext(),R.layout.activity_custom_marker_view,
                                    dateArray,energies,receivedEnergiesFromTheNetwork,dailyConsumptions,
                                    givenEnergiesFromTheNetwork," kWh");
                            dailyLineChart.setMarkerView(markerView);

                        } catch (JSONException e) {
                            // Parse errors are only printed to the log; nothing is shown to the
                            // user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error closes the dialog and logs one fixed message; the
                // chart is not changed.
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");
            }
        }){
            // Volley calls this when the request is sent, so the access token is read from
            // GlobalValues at send time and sent as a Bearer Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                GlobalValues lv = (GlobalValues)getActivity().getApplication();
                String token = lv.getAccess_Token();
                String auth = "Bearer "+ token;
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                params.put("Authorization",auth);
                return params;
            }
        };

        // The request is queued through Mysingleton with the application context rather than the
        // activity.
        Mysingleton.getInstance(getActivity().getApplicationContext()).addToRequestque(stringRequest);
    }
}
