/*
 * Shows a bar chart of each inverter's daily energy production for the currently selected station
 * and day, with a station picker, a collapsible calendar and a floating menu that opens the app's
 * other screens. Shared station state (names, ids, roof flags, current id, token) comes from the
 * application-wide GlobalValues object and is changed here when a station is picked. A change of
 * day or station clears the chart and calls graphdata, which sends an authorised Volley request.
 * Its response rebuilds the parallel value and name lists, the bar entries and the data set from
 * scratch before drawing.
 */
package esso.solar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shrikanthravi.collapsiblecalendarview.data.Day;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import esso.solar.GlobalValues.GlobalValues;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvPerformance extends AppCompatActivity {

    /**
     * Chart that graphdata fills; each response sets fresh data on it.
     */
    BarChart chart222;
    /**
     * Bar entries, one per inverter, with x index i matching label i.
     */
    ArrayList<BarEntry> xAxes222;
    ArrayList<IBarDataSet> barDataSets222 = new ArrayList<>();
    /**
     * shownDay holds the date in d.M.yyyy form, used as the chart description and as the date to
     * reload when the station changes.
     */
    String enerji2, invName, shownDay;
    /**
     * Parallel lists: index i of enerjiler2 is the production of the inverter named at index i of
     * invNames.
     */
    ArrayList<Float> enerjiler2;
    ArrayList<String> invNames;
    public ArrayList<String> getstatnames;


    /**
     * Reassigned on every graphdata call, so it always refers to the dialog of the most recent
     * request.
     */
    private ProgressDialog pDialog;
    Button button2;

    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_invprf);

        // Application-wide state shared with the other screens: station lists, current station id
        // and name, roof flag, chosen day and access token.
        GlobalValues globalValues = ((GlobalValues) this.getApplication());
        getstatnames = globalValues.getStationnames();

        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");//Setting font family

        enerjiler2 = new ArrayList<>();
        invNames = new ArrayList<>();
        xAxes222 = new ArrayList<>();

        fab = findViewById(R.id.fab); //fab button

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(InvPerformance.this.getApplicationContext(), fab);
                // Looks through PopupMenu's declared fields for mPopup and calls
                // setForceShowIcon(true) on it so item icons are drawn; any failure is only
                // printed and the menu still opens, without icons.
                try {
                    // Force the popup menu to show item icons via reflection
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_fab, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        // Each known item opens its screen and returns true; an unhandled id
                        // returns false. The invperf item starts another instance of this same
                        // screen.
                        switch (id) {
                            case R.id.alarms:
                                startActivity(new Intent(getApplicationContext(), Alarms.class));

                                return true;

                            case R.id.detay:
                                startActivity(new Intent(getApplicationContext(), StationDetail.class));

                                return true;

                            case R.id.inverter:
                                startActivity(new Intent(getApplicationContext(), InverterActivity.class));

                                return true;

                            case R.id.prgraph:
                                startActivity(new Intent(getApplicationContext(), Performance.class));

                                return true;

                            case R.id.invperf:
                                startActivity(new Intent(getApplicationContext(), InvPerformance.class));

                                return true;

                            case R.id.meteoroloji:
                                startActivity(new Intent(getApplicationContext(), MeteorologyActivity.class));

                                return true;

                            case R.id.gruplar:
                                startActivity(new Intent(getApplicationContext(), CompanyActivity.class));

                                return true;
                            // The target is chosen from isGes at click time, so it follows the
                            // last station picked in the station dialog.
                            case R.id.statinfo:
                                if(globalValues.isGes){
                                    startActivity(new Intent(getApplicationContext(), RoofActivity.class));
                                }else{
                                    startActivity(new Intent(getApplicationContext(),ModeActivity.class));
                                }

                                return true;

                        }
                        return false;
                    }
                });

                popup.show();
            }
        });

        button2 = findViewById(R.id.btn2);
        button2.setText(globalValues.getCurrentStationName());
        button2.setTypeface(myCustomFont);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(InvPerformance.this);
                builder.setTitle(getResources().getString(R.string.select_station));
                builder.setIcon(R.drawable.earth);
                // Built from the station names at click time; index i is also used to index the id
                // list and the roof list, so all three must be in the same order.
                final String[] arrayim = getstatnames.toArray(new String[getstatnames.size()]);

                // -1 leaves no station pre-selected in the dialog.
                int checkedItem = -1;

                builder.setSingleChoiceItems(arrayim, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        globalValues.stationId = globalValues.getIstasyonidlist().get(i);
                        globalValues.currentStationName = arrayim[i];

                        globalValues.setStationId(globalValues.getIstasyonidlist().get(i));
                        // The roof flag is stored as text; only the exact string true sets isGes.
                        globalValues.isGes = globalValues.getIsRoofList().get(i).equals("true");
                        button2.setText(arrayim[i]);
                        if (enerjiler2.size() != 0 && invNames.size() != 0) {
                            enerjiler2.clear();
                            invNames.clear();
                            barDataSets222.clear();
                            xAxes222.clear();

                        }

                        chart222.clear();
                        chart222.notifyDataSetChanged();
                        chart222.invalidate();
                        // Reloads the day already on screen for the newly chosen station rather
                        // than resetting to today.
                        graphdata(shownDay, globalValues.getStationId()); //update graph

                        dialogInterface.dismiss();
                    }
                });

                AlertDialog mDialog = builder.create();

                mDialog.show();
            }
        });

        // Assigned after the listeners are registered; they only run after onCreate returns, and
        // the first graphdata call below comes after this line.
        chart222 = findViewById(R.id.chart);

        final CollapsibleCalendar collapsibleCalendar = findViewById(R.id.calendarView);
        collapsibleCalendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                Day day = collapsibleCalendar.getSelectedDay();
                Log.i(getClass().getName(), "Selected Day: "
                        + day.getYear() + "/" + (day.getMonth() + 1) + "/" + day.getDay());

                // The calendar month is zero-based, hence +1: day 5 with month index 2 gives
                // "5.3." followed by the year, the same d.M.yyyy form used for today below.
                shownDay = day.getDay() + "." + (day.getMonth() + 1) + "." + day.getYear();
                // Stored globally first because the request on the next lines reads the date back
                // from GlobalValues.
                globalValues.gunluktarih = shownDay;

                if (enerjiler2.size() != 0 && invNames.size() != 0) {
                    enerjiler2.clear();
                    invNames.clear();
                    barDataSets222.clear();
                    xAxes222.clear();
                }


                chart222.clear();
                chart222.notifyDataSetChanged(); // let the chart know it's data changed
                chart222.invalidate(); // refresh
                graphdata(globalValues.getGunluktarih(), globalValues.getStationId());

            }

            @Override
            public void onItemClick(View v) {
            }

            @Override
            public void onDataUpdate() {
            }

            @Override
            public void onMonthChange() {
            }

            @Override
            public void onWeekChange(int position) {
            }
        });
        // Unpadded d.M.yyyy, so the initial request and chart description use the same date format
        // as a calendar selection.
        String tarih = new SimpleDateFormat("d.M.yyyy").format(new Date());
        shownDay = tarih;
        graphdata(tarih, globalValues.getStationId());

    }

    /**
     * Shows a progress dialog, requests the per-inverter chart for date tarih and station staId,
     * and on success rebuilds every list and redraws the chart. The date and id are concatenated
     * into the query without encoding.
     */
    public void graphdata(String tarih, String staId) {
        pDialog = new ProgressDialog(InvPerformance.this);
        pDialog.setMessage("Please wait...");
        // Cancelable lets the user dismiss the dialog, but the request itself keeps running and
        // still redraws the chart when it answers.
        pDialog.setCancelable(true);
        pDialog.show();

        String url = "https://www.plant-portal.example:9811/Values/getInvPerformanceChart/?reqDate=" + tarih + "&stationId=" + staId;
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        pDialog.dismiss();

                        // Everything is cleared here regardless of earlier clears, so values from
                        // a previous request never pile up in the chart.
                        chart222.clear();
                        chart222.notifyDataSetChanged(); // let the chart know it's data changed
                        chart222.invalidate(); // refresh
                        xAxes222.clear();
                        barDataSets222.clear();
                        enerjiler2.clear();
                        invNames.clear();

                        // Both keys are read before anything is added, so an element missing
                        // either one throws, is skipped, and the two lists stay the same length.
                        for (int m = 0; m < response.length(); ++m) {
                            try {
                                xAxes222.clear();

                                JSONObject dizi = response.getJSONObject(m);

                                enerji2 = dizi.getString("_dailyProduction");

                                invName = dizi.getString("_inv_name");

                                // A JSON null read with getString arrives as the text null; such
                                // inverters are plotted with 0 production.
                                if (!"null".equals(enerji2)) {
                                    enerjiler2.add(Float.parseFloat(enerji2));
                                } else {
                                    enerjiler2.add(0f);
                                }
                                invNames.add(invName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // labels[i] names bar i and becomes the x-axis text.
                        String[] labels = new String[enerjiler2.size()];

                        for (int i = 0; i < invNames.size(); i++) {
                            labels[i] = invNames.get(i);
                        }

                        for (int i = 0; i < enerjiler2.size(); i++) {
                            // In this chart API BarEntry takes the value first and the x index
                            // second, so bar i is placed under labels[i].
                            xAxes222.add(new BarEntry(enerjiler2.get(i), i));

                        }

                        chart222.notifyDataSetChanged(); // let the chart know it's data changed
                        chart222.invalidate(); // refresh

                        chart222.getAxisRight().setEnabled(false);

                        BarDataSet barDataSet = new BarDataSet(xAxes222, getResources().getString(R.string.uretimlabel3));
                        barDataSet.setColor(Color.rgb(44, 181, 10));
                        barDataSets222.add(barDataSet);

                        // Combines the x-axis labels with the single green data set built above.
                        BarData data1 = new BarData(labels, barDataSets222);


                        chart222.setData(data1);
                        XAxis xAxis = chart222.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                        // Shows the chosen date: today after onCreate, or the day set by the last
                        // calendar selection.
                        chart222.setDescription(shownDay); //set the description
                        chart222.setBackgroundColor(Color.WHITE);

                        chart222.animateXY(1500, 1500);
                        // This later call replaces the white set above, so the chart background
                        // ends up light gray.
                        chart222.setBackgroundColor(Color.rgb(238, 238, 238));

                        chart222.setNoDataTextDescription("");
                        chart222.setNoDataText("");

                        chart222.setTouchEnabled(true);

                        // Pins the left axis at zero so bar heights are proportional to
                        // production.
                        chart222.getAxisLeft().setAxisMinValue(0); //Set minimum value of axis

                        chart222.notifyDataSetChanged(); // let the chart know it's data changed
                        chart222.invalidate(); // refresh

                        ArrayList<String> myStrings = new ArrayList<String>(Arrays.asList(labels));

                        // The marker gets the labels, values and names so a touched bar can show
                        // its inverter and production.
                        CustomMarkerView3 mv = new CustomMarkerView3(getApplicationContext(), R.layout.activity_custom_marker_view, myStrings, enerjiler2, invNames);

                        chart222.setMarkerView(mv); // Marker view up of the point

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the dialog is closed and an error logged, so the chart
                        // stays as it was before this response.
                        pDialog.dismiss();
                        Log.e("Error", "Unable to parse json array");
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when the request is sent, so each call uses the current value
                // stored in GlobalValues.
                String auth = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", auth);
                return params;
            }

        };

        // Each attempt may wait 30000 ms before retrying, with Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // The request runs asynchronously through the shared queue; Volley calls the listeners
        // above on the main thread, where the chart can be updated.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(request);

    }

}
