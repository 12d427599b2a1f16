/*
 * Shows a station's monthly energy and performance-ratio bar chart and lets the user switch the
 * month or the station. onCreate seeds the month key in the application object with the current
 * month if no key is set yet, then calls graphdatamonth. graphdatamonth sends a bearer-token
 * request through the shared request queue; its response handler appends rows to the activity's
 * parallel lists and builds two bar data sets on one chart, with energy on the left axis and ratio
 * on the right. The month picker and the station dialog clear every list, data set and the chart
 * before calling graphdatamonth again, because the handler only appends. A floating button opens a
 * menu that starts the app's other screens.
 */
package esso.solar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupMenu;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import esso.solar.GlobalValues.GlobalValues;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
 * The activity is its own click listener so that the month button routes to onClick below; the
 * station button and the floating button use their own anonymous listeners.
 */
public class Performance extends AppCompatActivity implements View.OnClickListener {

    FloatingActionButton fab;
    /**
     * Scratch strings for one parsed JSON row. shownMonth is set only by the month picker, so it
     * stays null until the user picks a month, and it is then used as the chart description.
     */
    String enerji, pr, tarihAy, shownMonth;
    /**
     * enerjiler, prlar and tarihlerAy are parallel lists: index i of each holds the energy, the
     * ratio and the day label of the i-th row of the last response.
     */
    ArrayList<Float> enerjiler;
    ArrayList<Float> prlar;
    ArrayList<String> tarihlerAy;
    BarChart chart5;
    /**
     * Bar entries built from enerjiler and prlar; xAxes1 feeds the energy data set and xAxes2
     * feeds the ratio data set.
     */
    ArrayList<BarEntry> xAxes1;
    ArrayList<BarEntry> xAxes2;
    /**
     * Holds the chart's data sets and is created once per activity. Each successful response adds
     * two sets, so it must be cleared before each reload or sets from earlier loads would stay on
     * the chart.
     */
    ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
    Button btnMonthYear, button2;

    /**
     * Reassigned by every graphdatamonth call; both response listeners dismiss whichever dialog
     * the field holds when they run.
     */
    private ProgressDialog pDialog;

    /**
     * Station names for the selection dialog. Position i must match position i of the id list and
     * the roof list in GlobalValues, because the dialog uses one index for all three.
     */
    public ArrayList<String> getstatnames;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance);

        enerjiler = new ArrayList<>();
        prlar = new ArrayList<>();
        tarihlerAy = new ArrayList<>();
        chart5 = findViewById(R.id.chart5);
        xAxes1 = new ArrayList<>();
        xAxes2 = new ArrayList<>();

        btnMonthYear = findViewById(R.id.btnMonthYear);
        btnMonthYear.setOnClickListener(this);

        // Default month key, a two-digit month and a four-digit year. It is used only when the
        // application object holds no month yet, so a month chosen earlier is kept when this
        // screen is reopened.
        SimpleDateFormat getYearMonth = new SimpleDateFormat("MM.yyyy");
        Date mydate = new Date();
        String formatDate = getYearMonth.format(mydate);

        GlobalValues globalValues = (GlobalValues) getApplication();
        if (globalValues.getAylikTarih() == null) {
            globalValues.aylikTarih = formatDate;
        }
        // At first the button shows the raw key, for example "01." followed by the year; only the
        // picker replaces it with a month name.
        btnMonthYear.setText(globalValues.getAylikTarih());
        // Loads the chart for the stored month and the current station as soon as the screen is
        // created.
        graphdatamonth(globalValues.getAylikTarih(), globalValues.getStationId());


        getstatnames = globalValues.getStationnames();

        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
        button2 = findViewById(R.id.btn2);
        button2.setText(globalValues.getCurrentStationName());
        button2.setTypeface(customFont);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Performance.this);
                builder.setTitle(getResources().getString(R.string.select_station));
                builder.setIcon(R.drawable.earth);

                // The names are copied into an array at click time; the dialog's which index maps
                // back to this array and to the GlobalValues lists at the same position.
                final String[] arrayim = getstatnames.toArray(new String[getstatnames.size()]);

                //onclicklistener kullanıldı
                builder.setSingleChoiceItems(arrayim, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new station is stored by a direct field write and again through the
                        // setter. isGes becomes true only when the roof list holds exactly the
                        // string "true".
                        globalValues.stationId = globalValues.getIstasyonidlist().get(which);
                        globalValues.currentStationName = arrayim[which];
                        globalValues.setStationId(globalValues.getIstasyonidlist().get(which));
                        globalValues.isGes = globalValues.getIsRoofList().get(which).equals("true");
                        button2.setText(arrayim[which]);
                        // Resets everything that onResponse appends to. Without this, the new
                        // station's days would be added after the old ones and a second pair of
                        // data sets would be stacked on the chart.
                        enerjiler.clear();
                        prlar.clear();
                        tarihlerAy.clear();
                        xAxes1.clear();
                        xAxes2.clear();
                        chart5.clear();
                        barDataSets.clear();
                        chart5.notifyDataSetChanged();
                        chart5.invalidate();
                        chart5.clear();
                        graphdatamonth(globalValues.getAylikTarih(), globalValues.getStationId());
                        // A single-choice list does not close its dialog on selection, so the
                        // dialog is dismissed here after the first tap.
                        dialog.dismiss();
                    }
                });
                //then finally create and show views
                builder.create().show();
            }
        });


        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), fab);

                // force the menu icons to be shown
                try {
                    // Reflection reaches PopupMenu's private mPopup helper and calls its
                    // setForceShowIcon(true) so that the icons of menu_fab are drawn. If the field
                    // or the method is absent, the exception is printed and the menu still opens,
                    // only without icons.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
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
                popupMenu.getMenuInflater().inflate(R.menu.menu_fab, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Each handled item starts one screen and returns true. prgraph starts a
                        // new instance of this same activity, and statinfo picks RoofActivity or
                        // ModeActivity from the isGes flag; any other id returns false.
                        switch (menuItem.getItemId()) {
                            case R.id.invperf:
                                startActivity(new Intent(getApplicationContext(), InvPerformance.class));
                                return true;

                            case R.id.gruplar:
                                startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                                return true;

                            case R.id.meteoroloji:
                                startActivity(new Intent(getApplicationContext(), MeteorologyActivity.class));
                                return true;

                            case R.id.inverter:
                                startActivity(new Intent(getApplicationContext(), InverterActivity.class));
                                return true;

                            case R.id.prgraph:
                                startActivity(new Intent(getApplicationContext(), Performance.class));
                                return true;

                            case R.id.statinfo:
                                startActivity(new Intent(getApplicationContext(), globalValues.isGes ? RoofActivity.class : ModeActivity.class));
                                return true;

                            case R.id.detay:
                                startActivity(new Intent(getApplicationContext(), StationDetail.class));
                                return true;

                            case R.id.alarms:
                                startActivity(new Intent(getApplicationContext(), Alarms.class));
                                return true;
                        }
                        return false;
                    }
                });
                /*Opening the Popup Menu*/
                popupMenu.show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the month button is registered with this listener, so clicks from any other view
        // are ignored.
        if (view == btnMonthYear) {
            // Process to get Current Date
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date, not on the stored month.
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // Launch Date Picker Dialog
            DatePickerDialog dpd = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_DARK,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            GlobalValues globalValues = (GlobalValues) getApplication();
                            // Display selected month in the button
                            btnMonthYear.setText((monthOfYear + 1) + "." + year);

                            // monthOfYear is zero-based, so picking March gives monthOfYear 2 and
                            // a stored key of "3." followed by the year, with no zero padding,
                            // unlike the "03." form that onCreate writes.
                            shownMonth = (monthOfYear + 1) + "." + year;
                            globalValues.aylikTarih = shownMonth;
                            // These twelve checks replace the numeric button text with the
                            // localized month name; exactly one of them matches, because
                            // monthOfYear + 1 is always between 1 and 12.
                            if ((monthOfYear + 1) == 1) {
                                btnMonthYear.setText(getString(R.string.ocak) + " " + year);
                            }
                            if ((monthOfYear + 1) == 2) {
                                btnMonthYear.setText(getString(R.string.subat) + " " + year);
                            }
                            if ((monthOfYear + 1) == 3) {
                                btnMonthYear.setText(getString(R.string.mart) + " " + year);
                            }
                            if ((monthOfYear + 1) == 4) {
                                btnMonthYear.setText(getString(R.string.nisan) + " " + year);
                            }
                            if ((monthOfYear + 1) == 5) {
                                btnMonthYear.setText(getString(R.string.mayıs) + " " + year);
                            }
                            if ((monthOfYear + 1) == 6) {
                                btnMonthYear.setText(getString(R.string.haziran) + " " + year);
                            }
                            if ((monthOfYear + 1) == 7) {
                                btnMonthYear.setText(getString(R.string.temmuz) + " " + year);
                            }
                            if ((monthOfYear + 1) == 8) {
                                btnMonthYear.setText(getString(R.string.agustos) + " " + year);
                            }
                            if ((monthOfYear + 1) == 9) {
                                btnMonthYear.setText(getString(R.string.eylul) + " " + year);
                            }
                            if ((monthOfYear + 1) == 10) {
                                btnMonthYear.setText(getString(R.string.ekim) + " " + year);
                            }
                            if ((monthOfYear + 1) == 11) {
                                btnMonthYear.setText(getString(R.string.kasim) + " " + year);
                            }
                            if ((monthOfYear + 1) == 12) {
                                btnMonthYear.setText(getString(R.string.aralik) + " " + year);
                            }
                            // The same reset as on a station change, so the reload starts from
                            // empty lists and an empty chart.
                            enerjiler.clear();
                            prlar.clear();
                            tarihlerAy.clear();
                            xAxes1.clear();
                            xAxes2.clear();
                            chart5.clear();
                            barDataSets.clear();
                            chart5.notifyDataSetChanged();
                            chart5.invalidate();
                            chart5.clear();
                            graphdatamonth(globalValues.getAylikTarih(), globalValues.getStationId());

                        }
                    }, mYear, mMonth, mDay);
            // hide the day column so only month and year can be picked
            int resId = Resources.getSystem().getIdentifier("day", "id", "android");
            // The day field has no public id, so its id is looked up by the name "day" in the
            // platform's resources, and the lookup depends on the system picker using that name.
            dpd.getDatePicker().findViewById(resId).setVisibility(View.GONE);
            dpd.show();
        }
    }

    /**
     * Requests the rows for one month and one station, then draws them. Callers must clear the
     * shared lists and barDataSets first, because the response handler appends to them. reqDate
     * and stationId are concatenated into the query string exactly as they are stored in
     * GlobalValues.
     */
    public void graphdatamonth(String reqDate, String stationId) {
        String url = "https://api.monitoring.example:9811/Values/GetPRChart/?reqDate=" + reqDate + "&stationId=" + stationId;

        // A progress dialog that cannot be cancelled blocks the screen until one of the two
        // listeners dismisses it.
        pDialog = new ProgressDialog(Performance.this);
        pDialog.setMessage(getApplicationContext().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                pDialog.dismiss();
                try {
                    // Each row must carry enerji, pr and day, and the numbers arrive as strings
                    // parsed with Float.parseFloat. A missing key or a non-numeric value jumps to
                    // the catch, leaving the chart without data while the rows before it stay in
                    // the lists.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject entry = response.getJSONObject(i);
                        enerji = entry.getString("enerji");
                        pr = entry.getString("pr");
                        tarihAy = entry.getString("day");
                        enerjiler.add(Float.parseFloat(enerji));
                        prlar.add(Float.parseFloat(pr));
                        tarihlerAy.add(tarihAy);
                    }

                    // Sized from enerjiler, which matches tarihlerAy in length whenever the loop
                    // above finishes, because both lists grow in the same iteration.
                    String[] tarihlerAylist = new String[enerjiler.size()];
                    for (int i = 0; i < tarihlerAy.size(); i++) {
                        tarihlerAylist[i] = tarihlerAy.get(i);
                    }

                    // Each entry takes the value first and the position second as its x index; for
                    // example, the third row gives BarEntry(enerjiler.get(2), 2), so bar k lines
                    // up with label tarihlerAylist[k].
                    for (int k = 0; k < enerjiler.size(); k++) {
                        xAxes1.add(new BarEntry(enerjiler.get(k), k));
                    }
                    for (int p = 0; p < prlar.size(); p++) {
                        xAxes2.add(new BarEntry(prlar.get(p), p));
                    }

                    chart5.notifyDataSetChanged();
                    chart5.invalidate();


                    BarDataSet barData1 = new BarDataSet(xAxes1, getResources().getString(R.string.uretimlabel));
                    BarDataSet barData2 = new BarDataSet(xAxes2, getResources().getString(R.string.prfmns));
                    barData1.setColor(Color.rgb(44, 181, 10));
                    barData2.setColor(Color.rgb(12, 12, 211));
                    barDataSets.add(barData1);
                    barDataSets.add(barData2);

                    // Energy scales on the left axis and the ratio on the right, so the two series
                    // do not share one scale; both axes are pinned to start at zero further below.
                    barData1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    barData2.setAxisDependency(YAxis.AxisDependency.RIGHT);

                    // The labels array supplies the x-axis text for each index, and both data sets
                    // are drawn against it as grouped bars.
                    BarData data = new BarData(tarihlerAylist, barDataSets);
                    chart5.setData(data);


                    chart5.notifyDataSetChanged();
                    chart5.invalidate();

                    XAxis xAxis = chart5.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                    // shownMonth is null until the month picker has been used in this activity
                    // instance.
                    chart5.setDescription(shownMonth);

                    chart5.setBackgroundColor(Color.WHITE);
                    chart5.animateXY(1500, 1500);
                    chart5.getLegend().setEnabled(true);
                    // This later call replaces the white background set a few lines above.
                    chart5.setBackgroundColor(Color.rgb(238, 238, 238));
                    chart5.setNoDataTextDescription("");
                    chart5.setNoDataText("");
                    chart5.setTouchEnabled(true);
                    chart5.getAxisLeft().setAxisMinValue(0f);
                    chart5.getAxisRight().setAxisMinValue(0f);

                    ArrayList<String> myList = new ArrayList<String>(Arrays.asList(tarihlerAylist));

                    // The marker receives a copy of the labels and the three parallel lists, so it
                    // can show a bar's values by its index.
                    CustomMarkerView4 mv = new CustomMarkerView4(getApplicationContext(), R.layout.activity_custom_marker_view, myList, enerjiler, tarihlerAy, prlar);
                    chart5.setMarkerView(mv);


                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or server error the dialog is dismissed and the chart is left in
                // the state the last reset gave it.
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when Volley builds the headers, so it reflects the value in
                // GlobalValues at send time rather than when graphdatamonth was called.
                GlobalValues globalValues = (GlobalValues) getApplication();
                String AUTHORIZATION="Bearer "+globalValues.getAccess_Token();
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", AUTHORIZATION);
                return params;
            }
        };

        // The request is queued and graphdatamonth returns at once; the chart fills in later, when
        // Volley delivers the response on the main thread.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(jsonArrayRequest);

    }


}
