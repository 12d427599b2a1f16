/*
 * Shows a station's roof energy totals and a per-year bar chart comparing energy given to the
 * network with energy received from it. onCreateView inflates the layout, creates empty per-load
 * lists, finds the chart and then calls getTotalChartData. That method shows a blocking progress
 * dialog and queues an authenticated GET on the shared request queue. The success listener fills
 * four text views from the response totals and turns the listPR array into parallel lists of given
 * values, received values and year labels. It then builds the chart and its marker view from those
 * lists, and both listeners dismiss the dialog.
 */
package esso.solar.Fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalRoofFragment extends Fragment {

    private String mParam1;
    private String mParam2;
    /**
     * Scratch strings overwritten on each pass of the listPR loop; they hold one element's raw
     * text before it is converted.
     */
    private String givenFromTheNetwork;
    private String receivedFromTheNetwork;
    private String year;
    private ProgressDialog pDialog;
    private BarChart totalBarChart;
    /**
     * Parallel to receivedFromTheNetworks and years: index i in all three refers to the same
     * listPR element, and the marker view reads these same lists.
     */
    private ArrayList<Float> givenFromTheNetworks;
    private ArrayList<Float> receivedFromTheNetworks;

    /**
     * Chart entries built from the float lists, one per year, with the list index as the x index.
     */
    private ArrayList<BarEntry> givenFromTheNetworkBarEntry;
    private ArrayList<BarEntry> receivedFromTheNetworkBarEntry;
    private ArrayList<IBarDataSet> barDataSets;


    private ArrayList<String> years;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public TotalRoofFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the arguments bundle so that onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static TotalRoofFragment newInstance(String param1, String param2) {
        TotalRoofFragment fragment = new TotalRoofFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance; the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_total_roof, container, false);
        // The lists are created here, not at declaration, so a newly created view starts with
        // empty lists.
        givenFromTheNetworks = new ArrayList<>();
        receivedFromTheNetworks = new ArrayList<>();
        givenFromTheNetworkBarEntry = new ArrayList<>();
        receivedFromTheNetworkBarEntry = new ArrayList<>();
        barDataSets = new ArrayList<>();
        years = new ArrayList<>();
        totalBarChart = view.findViewById(R.id.total_bar_chart);
        // Must run after totalBarChart is assigned, because the response listener draws into it.
        getTotalChartData();
        return view;
    }

    public void getTotalChartData(){
        // The station id comes from the application object, which must be a GlobalValues, or the
        // cast throws.
        String url = "https://www.solar-portal.example:9811/Roof/GetTotalProduction/?"
                + "stationId="
                + ((GlobalValues) getActivity().getApplication()).getStationId();

        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage(getResources().getString(R.string.load));
        // The dialog cannot be dismissed by the user; only the two listeners below close it.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before anything else, so the dialog closes even when the view
                        // is gone or parsing fails.
                        pDialog.dismiss();
                        // The response can arrive after the fragment's view is destroyed; getView
                        // is then null and the UI update is skipped.
                        if (getView() == null) {
                            return;
                        }
                        try {

                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
                            JSONObject dizi = new JSONObject(response);
                            // Groups thousands and keeps at most three fraction digits without
                            // trailing zeros, using the default locale's symbols; for example 2500
                            // becomes "2,500" and 12345.5 becomes "12,345.5".
                            DecimalFormat df1 = new DecimalFormat("###,###.###");


                            String totalGivenFromTheNetworkEnergy;
                            String totalReceivedFromTheNetworkEnergy;
                            String totalIncomeGivenFromTheNetworkEnergy;
                            String totalIncomeReceivedFromTheNetworkEnergy;

                            String totalGiveEnergy;
                            String totalReceivedEnergy;
                            String totalGiveIncomeEnergy;
                            String totalReceivedIncomeEnergy;

                            // A JSON null comes back from getString as the text "null"; it is
                            // replaced by "0" so that parseFloat below gets a number. A missing
                            // key throws JSONException instead.
                            totalGivenFromTheNetworkEnergy = !"null".equals(dizi.getString("totalGivenFromTheNetworkEnergy"))?dizi.getString("totalGivenFromTheNetworkEnergy"):"0";
                            totalReceivedFromTheNetworkEnergy = !"null".equals(dizi.getString("totalReceivedFromTheNetworkEnergy"))?dizi.getString("totalReceivedFromTheNetworkEnergy"):"0";
                            totalIncomeGivenFromTheNetworkEnergy = !"null".equals(dizi.getString("totalIncomeGivenFromTheNetworkEnergy"))?dizi.getString("totalIncomeGivenFromTheNetworkEnergy"):"0";
                            totalIncomeReceivedFromTheNetworkEnergy = !"null".equals(dizi.getString("totalIncomeReceivedFromTheNetworkEnergy"))?dizi.getString("totalIncomeReceivedFromTheNetworkEnergy"):"0";

                            // Each total is formatted and followed by a space and the unit from
                            // the matching "...Symbol" key, e.g. "2500" with symbol S gives "2,500
                            // S".
                            totalGiveEnergy = df1.format(Float.parseFloat(totalGivenFromTheNetworkEnergy)) + " " + dizi.getString("totalGivenFromTheNetworkEnergySymbol");
                            totalReceivedEnergy = df1.format(Float.parseFloat(totalReceivedFromTheNetworkEnergy)) + " " + dizi.getString("totalReceivedFromTheNetworkEnergySymbol");
                            totalGiveIncomeEnergy = df1.format(Float.parseFloat(totalIncomeGivenFromTheNetworkEnergy)) + " " + dizi.getString("totalIncomeGivenFromTheNetworkEnergySymbol");
                            totalReceivedIncomeEnergy = df1.format(Float.parseFloat(totalIncomeReceivedFromTheNetworkEnergy)) + " " + dizi.getString("totalIncomeReceivedFromTheNetworkEnergySymbol");

                            TextView tvGiveEnergy;
                            TextView tvReceivedEnergy;
                            TextView tvGiveIncomeEnergy;
                            TextView tvReceivedIncomeEnergy;

                            // getView was checked for null above, so these lookups run only while
                            // the view exists.
                            tvGiveEnergy = getView().findViewById(R.id.tv_endGivenFromTheNetwork);
                            tvReceivedEnergy = getView().findViewById(R.id.tv_endReceivedFromTheNetwork);
                            tvGiveIncomeEnergy = getView().findViewById(R.id.tv_endGivenFromTheNetworkIncome);
                            tvReceivedIncomeEnergy = getView().findViewById(R.id.tv_endReceivedFromTheNetworkIncome);

                            tvGiveEnergy.setText(totalGiveEnergy);
                            tvGiveEnergy.setTypeface(tf);
                            tvReceivedEnergy.setText(totalReceivedEnergy);
                            tvReceivedEnergy.setTypeface(tf);
                            tvGiveIncomeEnergy.setText(totalGiveIncomeEnergy);
                            tvGiveIncomeEnergy.setTypeface(tf);
                            tvReceivedIncomeEnergy.setText(totalReceivedIncomeEnergy);
                            tvReceivedIncomeEnergy.setTypeface(tf);


                            // Each listPR element holds one year's given energy, received energy
                            // and its "_dateInt" label.
                            JSONArray list = dizi.getJSONArray("listPR");
                            int size = list.length();

                            for (int i = 0; i < size; i++) {
                                JSONObject obj = list.getJSONObject(i);
                                givenFromTheNetwork = obj.getString("_givenFromTheNetworkEnergy");
                                receivedFromTheNetwork = obj.getString("_receivedFromTheNetworkEnergy");
                                year = obj.getString("_dateInt");


                                // A null value becomes 0 rather than being skipped, so both value
                                // lists keep the same length as years and their indexes stay
                                // aligned.
                                if(!"null".equals(givenFromTheNetwork)){
                                    givenFromTheNetworks.add(Float.parseFloat(givenFromTheNetwork));
                                }else {
                                    givenFromTheNetworks.add(0f);
                                }


                                if(!"null".equals(receivedFromTheNetwork)){
                                    receivedFromTheNetworks.add(Float.parseFloat(receivedFromTheNetwork));
                                }else{
                                    receivedFromTheNetworks.add(0f);
                                }


                                years.add(year);


                            }

                            // The labels are copied into an array because this BarData constructor
                            // takes the x labels as a String[].
                            String[] xValues = new String[years.size()];
                            for (int j = 0; j < years.size(); j++) {
                                xValues[j] = years.get(j);
                            }

                            for (int i = 0; i < (givenFromTheNetworks.size()); i++) {
                                // In this chart API BarEntry takes (value, xIndex); index i ties
                                // the bar to xValues[i], so three years give x indexes 0, 1 and 2.
                                BarEntry valuesGFTN = new BarEntry(givenFromTheNetworks.get(i), i);

                                givenFromTheNetworkBarEntry.add(valuesGFTN);
                            }

                            for (int i = 0; i < (receivedFromTheNetworks.size()); i++) {
                                BarEntry valuesRFTN = new BarEntry(receivedFromTheNetworks.get(i), i);

                                receivedFromTheNetworkBarEntry.add(valuesRFTN);
                            }



                            // The label comes from a string resource and appears in the legend.
                            BarDataSet barDataSet1 = new BarDataSet(givenFromTheNetworkBarEntry, getResources().getString(R.string.sebekeye_verilen));

                            barDataSet1.setColor(Color.rgb(144, 237, 125));
                            // Given energy is scaled on the left axis and received energy on the
                            // right, so each series gets its own scale; both axes start at 0
                            // below.
                            barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);

                            BarDataSet barDataSet2 = new BarDataSet(receivedFromTheNetworkBarEntry, getResources().getString(R.string.sebekeden_alinan));

                            barDataSet2.setColor(Color.rgb(124, 181, 236));
                            barDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);


                            barDataSets.add(barDataSet1);
                            barDataSets.add(barDataSet2);

                            // Two data sets sharing the same x labels give two bars side by side
                            // for each year.
                            BarData theData = new BarData(xValues, barDataSets);
                            totalBarChart.setData(theData);
                            // The chart recomputes its bounds from the new data before invalidate
                            // redraws it.
                            totalBarChart.notifyDataSetChanged(); // let the chart know it's data changed
                            totalBarChart.invalidate();

                            totalBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                            totalBarChart.setDescription("");
                            totalBarChart.setBackgroundColor(Color.WHITE);
                            totalBarChart.getAxisLeft().setAxisMinValue(0);
                            totalBarChart.getAxisRight().setAxisMinValue(0);
                            totalBarChart.animateXY(1500, 1500);
                            totalBarChart.getLegend().setEnabled(true);
                            // This later call decides the final background colour, replacing the
                            // white set above.
                            totalBarChart.setBackgroundColor(Color.rgb(238, 238, 238));


                            // Empty texts mean nothing is written on the chart when it has no
                            // data.
                            totalBarChart.setNoDataTextDescription("");
                            totalBarChart.setNoDataText("");
                            totalBarChart.fitScreen();
                            totalBarChart.setTouchEnabled(true);

                            // The marker gets the labels as a list built from the same array that
                            // the chart uses.
                            ArrayList<String> values = new ArrayList<>(Arrays.asList(xValues));

                            // The marker receives the same label and value lists as the bars, a
                            // title string, and the given-energy unit symbol with a leading space.
                            GesCustomBarMarkerView markerView =
                                    new GesCustomBarMarkerView(getActivity().getApplicationContext(),
                                            R.layout.activity_custom_marker_view,
                                            values,
                                            givenFromTheNetworks,
                                            receivedFromTheNetworks,
                                            getResources().getString(R.string.yilbaslik),
                                            " "+dizi.getString("totalGivenFromTheNetworkEnergySymbol"));

                            totalBarChart.setMarkerView(markerView);
                        } catch (JSONException e) {
                            // A missing key or a wrong JSON type stops the rest of the update at
                            // that point; views already filled keep their new values.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or HTTP failure the dialog is closed, and the text views
                        // and chart are left as the layout defines them.
                        pDialog.dismiss();
                        Log.e("Error", "Unable to parse json array");

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Called when the request is sent, so the bearer token is read from the
                // application object at that moment, not when the URL was built.
                String authorization = "Bearer " + ((GlobalValues) (getActivity().getApplication())).getAccess_Token();

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", authorization);
                return params;

            }

        };

        // The request goes onto the app-wide queue from Mysingleton; Volley delivers both
        // listeners on the main thread, which lets them update views directly.
        Mysingleton.getInstance(getActivity().getApplicationContext()).addToRequestque(stringRequest);

    }


}
