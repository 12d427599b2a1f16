/*
 * Fetches per-station figures for the current group, turns them into a two-series bar chart and
 * attaches a marker for tapped bars. onCreate creates the lists and finds the chart, then calls
 * comparegraph, which shows a blocking progress dialog and queues one authenticated GET. The
 * response listener parses each array element into three parallel lists, builds one BarEntry per
 * station for each series and configures the chart. The error listener only closes the dialog and
 * logs. Index i in enerjiler, prlar, stationNames and the x labels refers to the same station.
 */
package esso.solar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import esso.solar.GlobalValues.GlobalValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareActivity extends AppCompatActivity {

    BarChart comparechart;

    private ProgressDialog pDialog;

    /**
     * Holds the two series in the order the response listener adds them, production first. It is
     * created with the object rather than in onCreate, and each successful response adds two more
     * sets to it.
     */
    ArrayList<IBarDataSet> barDataSets = new ArrayList<IBarDataSet>();
    /**
     * uretim and performans hold one BarEntry per station, and each entry's x index is that
     * station's position in stationNames.
     */
    ArrayList<BarEntry> uretim;
    ArrayList<BarEntry> performans;

    String enerji,pr,stationName;
    ArrayList<String> stationNames;
    /**
     * enerjiler and prlar run parallel to stationNames and are also handed to the marker view, so
     * all three must stay aligned after parsing.
     */
    ArrayList<Float> enerjiler;
    ArrayList<Float> prlar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);

        // These lists must exist before comparegraph runs, because the response listener only
        // appends to them.
        enerjiler = new ArrayList<>();
        prlar = new ArrayList<>();
        stationNames = new ArrayList<>();
        uretim = new ArrayList<>();
        performans = new ArrayList<>();

        comparechart = findViewById(R.id.comparechart);

        comparegraph();
    }

    public void comparegraph() {

        // The group id comes from the Application object, which must be a GlobalValues instance or
        // the cast throws ClassCastException.
        String comparelayer_url = "https://www.solar-portal.example:9811/Values/GetStation?groupId="  +  ((GlobalValues) this.getApplication()).getGroupId();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getApplicationContext().getString(R.string.load));
        // The dialog is not cancelable, so it stays up until one of the two listeners dismisses
        // it.
        pDialog.setCancelable(false);
        pDialog.show();

        JsonArrayRequest request = new JsonArrayRequest(comparelayer_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // The dialog is dismissed before parsing, so it closes even if the loop below
                // throws JSONException.
                pDialog.dismiss();

                try {
                    for (int i = 0; i < response.length(); i++) {

                        JSONObject jsonObject = response.getJSONObject(i);

                        // getString throws JSONException when a key is missing, which ends the
                        // whole loop and leaves the chart without data. A numeric JSON value comes
                        // back as its text, and that text must be a plain number for
                        // Float.parseFloat.
                        enerji = jsonObject.getString("dailY_PRODUCTION");
                        pr = jsonObject.getString("pr");
                        stationName = jsonObject.getString("statioN_NAME");

                        enerjiler.add(Float.parseFloat(enerji));
                        prlar.add(Float.parseFloat(pr));
                        stationNames.add(stationName);
                    }

                    // The array is sized from enerjiler, which matches stationNames in length
                    // because all three lists grow together in the loop above.
                    String[] labels = new String[enerjiler.size()];

                    for (int i = 0; i < stationNames.size(); i++) {
                        labels[i] = stationNames.get(i);
                    }

                    for (int i = 0; i < enerjiler.size(); i++) {

                        // This uses the older MPAndroidChart constructor BarEntry(value, xIndex).
                        // For example, with three stations the production bars get x indices 0, 1
                        // and 2 and line up with labels[0] to labels[2].
                        uretim.add(new BarEntry(enerjiler.get(i), i));
                    }

                    for (int i = 0; i < prlar.size(); i++) {

                        performans.add(new BarEntry(prlar.get(i), i));
                    }

                    BarDataSet uretimbar = new BarDataSet(uretim,getResources().getString(R.string.uretimlabel));
                    BarDataSet Performansbar = new BarDataSet(performans,getResources().getString(R.string.prfmns));

                    uretimbar.setColor(Color.rgb(44, 181, 10));
                    Performansbar.setColor(Color.rgb(12, 12, 211));

                    barDataSets.add(uretimbar);
                    barDataSets.add(Performansbar);

                    // Production is scaled on the left axis and performance on the right, so
                    // values of different size each fill their own scale. For example, a
                    // production of 850 and a pr of 78 both draw as tall bars.
                    uretimbar.setAxisDependency(YAxis.AxisDependency.LEFT);
                    Performansbar.setAxisDependency(YAxis.AxisDependency.RIGHT);

                    // With two data sets sharing one set of x labels, BarData draws grouped bars:
                    // one production bar and one performance bar per station.
                    BarData data = new BarData(labels,barDataSets);
                    comparechart.setData(data);
                    comparechart.notifyDataSetChanged();
                    comparechart.invalidate();

                    XAxis xAxis = comparechart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                    // Both axes start at zero, so bar heights stay proportional to the values.
                    comparechart.getAxisLeft().setAxisMinValue(0);
                    comparechart.getAxisRight().setAxisMinValue(0);

                    comparechart.setBackgroundColor(Color.WHITE);
                    comparechart.animateXY(1500,1500);

                    comparechart.getLegend().setEnabled(true);

                    // This grey replaces the white set above, because the later call wins.
                    comparechart.setBackgroundColor(Color.rgb(238,238,238));
                    // The empty texts stop the chart from drawing its default placeholder and
                    // description strings.
                    comparechart.setNoDataTextDescription("");
                    comparechart.setDescription("");
                    comparechart.setNoDataText("");

                    comparechart.setTouchEnabled(true);

                    // This is a list copy of labels. It is passed with enerjiler, stationNames and
                    // prlar so the marker can look up values by the tapped bar's x index.
                    ArrayList<String> labels1 = new ArrayList<String>(Arrays.asList(labels));

                    CustomMarkerView9 markerView9 = new CustomMarkerView9(getApplicationContext(),R.layout.activity_custom_marker_view,labels1,enerjiler,stationNames,prlar);
                    comparechart.setMarkerView(markerView9);
                    // notifyDataSetChanged and invalidate run again so the marker and the axis
                    // settings above take effect on the drawn chart.
                    comparechart.notifyDataSetChanged();
                    comparechart.invalidate();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // On a network or HTTP failure the chart gets no data, and only a log entry is
                // written.
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String secret = ((GlobalValues) CompareActivity.this.getApplication()).getAccess_Token();
                String auth = "Bearer " + secret;

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", auth);

                return params;
            }
        };

        // comparegraph returns right away. The listeners run later on the main thread, once the
        // request added here completes.
        Mysingleton.getInstance(this).addToRequestque(request);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so instead of the default back handling this always opens
        // StationActivity.
        startActivity(new Intent(getApplicationContext(),StationActivity.class ));
    }
}
