/*
 * Shows a day of weather readings for one station as a five-line chart, and lets the user change
 * the day, the station or the screen. onCreate sets up a station picker, a collapsible calendar
 * and a floating menu, then loads today's data for the station held in the shared application
 * object. Each load goes through graphdata, which sends an authorised request. In the response
 * callback, every returned object becomes one point in each of five value lists plus a label, and
 * the chart and its marker are rebuilt. The picker and calendar handlers write their choice into
 * the application object before reloading, so other screens see the same station and day.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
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

/**
 * Fields keep the chart, the parsed values and the labels between calls, because the response
 * callback and the click handlers all read and write them.
 */
public class MeteorologyActivity extends AppCompatActivity {
    LineChart lineChart22;
    /**
     * X-axis labels, one per parsed object, taken from its tarih field; index i here lines up with
     * index i in each value list.
     */
    ArrayList<String> tarihler22;
    /**
     * Chart entries for the five series, in the order ortamsic, hucresic, ruzgarhiz, isinim,
     * piranometre; they are rebuilt from the value lists on every response.
     */
    ArrayList<Entry> yAxes22;
    ArrayList<Entry> yAxes222;
    ArrayList<Entry> yAxes322;
    ArrayList<Entry> yAxes422;
    ArrayList<Entry> yAxes522;
    /**
     * The day currently shown, in d.M.yyyy form; it is the request date when the station changes
     * and the text of the chart description.
     */
    String shownDay;
    /**
     * Station names for the picker; the picker treats position i as matching position i of the id
     * list and the roof list in GlobalValues.
     */
    public ArrayList<String> getstatnames;
    String tarih22;
    /**
     * Raw strings of the object being parsed, held only while that one object is converted.
     */
    String sortamsic;
    String shucresic;
    String sruzgarhiz;
    String spiranometre;
    String sisinim;

    /**
     * Parsed values, one per returned object in response order; onResponse only appends to them,
     * and emptying happens in the station and day handlers before a new request.
     */
    ArrayList<Float> ortamsic;
    ArrayList<Float> hucresic;
    ArrayList<Float> ruzgarhiz;
    ArrayList<Float> isinim;
    ArrayList<Float> piranometre;
    /**
     * Replaced by a new dialog on every graphdata call; the success and error callbacks both
     * dismiss whichever dialog this field holds when they run.
     */
    private ProgressDialog pDialog;

    FloatingActionButton fab;

    /**
     * Dataset list handed to LineData; it is cleared at the start of each response so the five
     * sets are not added twice.
     */
    ArrayList<ILineDataSet> lineDataSets22 = new ArrayList<>();

    Button button2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_meteorology);

        Typeface caviarDreams = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");

        ortamsic = new ArrayList<>();
        hucresic = new ArrayList<>();
        ruzgarhiz = new ArrayList<>();
        isinim = new ArrayList<>();
        piranometre = new ArrayList<>();

        tarihler22 = new ArrayList<>();

        yAxes22 = new ArrayList<>();
        yAxes222 = new ArrayList<>();
        yAxes322 = new ArrayList<>();
        yAxes422 = new ArrayList<>();
        yAxes522 = new ArrayList<>();

        // The application object is the shared store for the station lists, the current station,
        // the chosen day and the access token.
        final GlobalValues globalValues = ((GlobalValues) getApplication());
        getstatnames = globalValues.getStationnames();

        lineChart22 = findViewById(R.id.chart);

        button2 = findViewById(R.id.btn2);

        // The button shows the current station name and opens the station picker.
        button2.setText(globalValues.getCurrentStationName());
        button2.setTypeface(caviarDreams);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MeteorologyActivity.this);
                builder.setTitle(getResources().getString(R.string.select_station));
                builder.setIcon(R.drawable.earth);

                // The names are copied into an array so the click callback can read the chosen
                // name by index.
                final String[] arrayim = getstatnames.toArray(new String[getstatnames.size()]);
                // -1 leaves no row checked when the dialog opens; the listener fires as soon as a
                // row is tapped, with no separate confirm step.
                builder.setSingleChoiceItems(arrayim, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The field and the setter both get the id at index i. isGes becomes true
                        // only when the matching roof entry is exactly the string true, and the
                        // floating menu reads it later to choose RoofActivity or ModeActivity.
                        globalValues.stationId = globalValues.getIstasyonidlist().get(i);
                        globalValues.currentStationName = arrayim[i];
                        globalValues.setStationId(globalValues.getIstasyonidlist().get(i));
                        globalValues.isGes = globalValues.getIsRoofList().get(i).equals("true");
                        button2.setText(arrayim[i]);
                        // The lists are emptied only when all six already hold data, so the next
                        // response normally starts from empty lists.
                        if (ortamsic.size() != 0 && hucresic.size() != 0 && ruzgarhiz.size() != 0 && isinim.size() != 0 && piranometre.size() != 0 && tarihler22.size() != 0) {
                            ortamsic.clear();
                            hucresic.clear();
                            ruzgarhiz.clear();
                            isinim.clear();
                            piranometre.clear();
                            tarihler22.clear();
                        }
                        // The chart is refreshed and its values cleared, so the old station's
                        // lines do not stay on screen while the request runs.
                        lineChart22.notifyDataSetChanged();
                        lineChart22.invalidate();
                        lineChart22.clearValues();
                        // Reloads the day already shown, now for the newly stored station id.
                        graphdata(shownDay, globalValues.getStationId());
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        final CollapsibleCalendar collapsibleCalendar22 = findViewById(R.id.calendarView);

        collapsibleCalendar22.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                Day selectedDay = collapsibleCalendar22.getSelectedDay();
                Log.i(getClass().getName(), "Selected Day: " + selectedDay.getYear() + "/" + (selectedDay.getMonth() + 1) + "/" + selectedDay.getDay());
                // Builds the same d.M.yyyy text as the startup date. getMonth is zero based, so a
                // selected day 7 with month 2 gives 7.3. followed by the year.
                shownDay= selectedDay.getDay() + "." + (selectedDay.getMonth() + 1) + "." + selectedDay.getYear();

                // Stored in the application object and then read back below as the request date.
                globalValues.gunluktarih = shownDay;

                if (ortamsic.size() != 0 && hucresic.size() != 0 && ruzgarhiz.size() != 0 && isinim.size() != 0 && piranometre.size() != 0 && tarihler22.size() != 0) {
                    ortamsic.clear();
                    hucresic.clear();
                    ruzgarhiz.clear();
                    isinim.clear();
                    piranometre.clear();
                    tarihler22.clear();

                }
                lineChart22.notifyDataSetChanged();
                lineChart22.invalidate();
                lineChart22.clearValues();
                graphdata(globalValues.getGunluktarih(), globalValues.getStationId());
            }

            @Override
            public void onItemClick(View view) {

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

        /**
         * FLOATING ACTION BUTONU POP UP MENU
         */
        // butona tıklayınca popup menu çıkıcak
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popup menuyu baglayıcak
                PopupMenu popup = new PopupMenu(getApplicationContext(), fab);
                // poup menu resimlerini açmak için gerekli
                try {
                    // Reflection reaches the popup's private mPopup helper and calls its
                    // setForceShowIcon(true) so menu items show their icons. Any failure is
                    // printed and the menu still opens, only without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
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
                        // Each known item opens its screen and returns true to mark the click as
                        // handled; the meteoroloji item starts another instance of this same
                        // activity.
                        switch (item.getItemId()) {
                            case R.id.gruplar:
                                startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                                return true;
                            case R.id.meteoroloji:
                                startActivity(new Intent(getApplicationContext(), MeteorologyActivity.class));
                                return true;
                            case R.id.detay:
                                startActivity(new Intent(getApplicationContext(), StationDetail.class));
                                return true;
                            case R.id.alarms:
                                startActivity(new Intent(getApplicationContext(), Alarms.class));
                                return true;
                            case R.id.statinfo:
                                // isGes is the flag that the station picker sets from the roof
                                // list.
                                if (globalValues.isGes) {
                                    startActivity(new Intent(getApplicationContext(), RoofActivity.class));
                                } else {
                                    startActivity(new Intent(getApplicationContext(), ModeActivity.class));
                                }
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
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });



        // d.M.yyyy has no leading zeros, which matches the format built in onDaySelect, so both
        // paths send the same kind of date string.
        SimpleDateFormat df = new SimpleDateFormat("d.M.yyyy");
        final String date = df.format(new Date());
        shownDay = date;
        // The first load happens at the end of onCreate, after every view and listener has been
        // set.
        graphdata(date, globalValues.getStationId());


    }

    /**
     * Loads one day's readings for a station and redraws the chart; tarih must be in d.M.yyyy
     * form, as produced here and in onDaySelect. The request is asynchronous: this method returns
     * right after queuing it, and the chart changes only inside the callbacks, which Volley runs
     * on the main thread.
     */
    public void graphdata(String tarih, String stationId) {

        // The dialog cannot be cancelled, so the screen stays blocked until the success or error
        // callback dismisses it.
        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        pDialog.show();

        // The date and station id are appended to the query string exactly as given, without
        // encoding.
        String url3 = "https://api.example:9811/Values/getLineChart/?reqDate=" + tarih + "&stationId=" + stationId;
        JsonArrayRequest arrayRequest3 = new JsonArrayRequest(url3,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parsing json array response
                        // loop through each json object
                        pDialog.dismiss();

                        // Entry lists and datasets are rebuilt from scratch each time, while the
                        // value lists keep whatever they held before the response.
                        yAxes22.clear();
                        yAxes222.clear();
                        yAxes322.clear();
                        yAxes422.clear();
                        yAxes522.clear();
                        lineDataSets22.clear();


                        // Each array element gives one x position; an empty array adds nothing, so
                        // the chart gets no new points.
                        for (int i = 0; i < response.length(); i++) {

                            try {

                                // All six getString calls run before any list is touched. A
                                // missing key therefore throws before anything is added, and the
                                // whole object is skipped, which keeps the lists the same length.
                                JSONObject jsonObject = response.getJSONObject(i);
                                sortamsic = jsonObject.getString("sicaklik");
                                shucresic = jsonObject.getString("hucreSicakligi");
                                sruzgarhiz = jsonObject.getString("ruzgarHizi");
                                sisinim = jsonObject.getString("isinim");
                                spiranometre = jsonObject.getString("pyranometer");
                                tarih22 = jsonObject.getString("tarih");

                                // A value sent as JSON null arrives as the text null and is
                                // plotted as 0 instead of being dropped, so positions stay aligned
                                // with the labels.
                                if (!"null".equals(sortamsic)) {
                                    ortamsic.add(Float.parseFloat(sortamsic));
                                } else {
                                    ortamsic.add(0f);
                                }
                                if (!"null".equals(shucresic)) {
                                    hucresic.add(Float.parseFloat(shucresic));
                                } else {
                                    hucresic.add(0f);
                                }
                                if (!"null".equals(sruzgarhiz)) {
                                    ruzgarhiz.add(Float.parseFloat(sruzgarhiz));
                                } else {
                                    ruzgarhiz.add(0f);
                                }
                                if (!"null".equals(sisinim)) {
                                    isinim.add(Float.parseFloat(sisinim));
                                } else {
                                    isinim.add(0f);
                                }
                                if (!"null".equals(spiranometre)) {
                                    piranometre.add(Float.parseFloat(spiranometre));
                                } else {
                                    piranometre.add(0f);
                                }
                                tarihler22.add(tarih22);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // The labels are copied into an array because this LineData constructor
                        // takes the x values as String[].
                        final String labels[] = new String[tarihler22.size()];

                        for (int i = 0; i < tarihler22.size(); i++) {
                            labels[i] = tarihler22.get(i);
                        }

                        // Entry takes the value first and the x index second, so entry i sits
                        // under label i; for example, the third object gives new
                        // Entry(ortamsic.get(2), 2).
                        for (int i =0; i<ortamsic.size(); i++){
                            yAxes22.add(new Entry(ortamsic.get(i), i));
                        }

                        for (int ih = 0; ih < hucresic.size(); ih++) {
                            yAxes222.add(new Entry(hucresic.get(ih), ih));
                        }
                        for (int is = 0; is < ruzgarhiz.size(); is++) {
                            yAxes322.add(new Entry(ruzgarhiz.get(is), is));
                        }
                        for (int b = 0; b < isinim.size(); b++) {
                            yAxes422.add(new Entry(isinim.get(b), b));
                        }
                        for (int c = 0; c < piranometre.size(); c++) {
                            yAxes522.add(new Entry(piranometre.get(c), c));
                        }

                        // Legend names come from string resources, and the order in which the sets
                        // are added below sets the order of the legend.
                        LineDataSet lineDataSet12 = new LineDataSet(yAxes22, getResources().getString(R.string.ortam));
                        LineDataSet lineDataSet22 = new LineDataSet(yAxes222, getResources().getString(R.string.hucre));
                        LineDataSet lineDataSet32 = new LineDataSet(yAxes322, getResources().getString(R.string.ruzgar));
                        LineDataSet lineDataSet42 = new LineDataSet(yAxes422, getResources().getString(R.string.isinimgunluk));
                        LineDataSet lineDataSet52 = new LineDataSet(yAxes522, getResources().getString(R.string.piranometre));

                        // Three sets are scaled against the right axis and two against the left,
                        // so series with different ranges can share one chart.
                        lineDataSet12.setDrawCircles(false);
                        lineDataSet12.setColor(Color.RED);
                        lineDataSet12.setLineWidth(2f);
                        lineDataSet12.setAxisDependency(YAxis.AxisDependency.RIGHT);

                        lineDataSet22.setDrawCircles(false);
                        lineDataSet22.setColor(Color.rgb(44, 181, 10));
                        lineDataSet22.setLineWidth(2f);
                        lineDataSet22.setAxisDependency(YAxis.AxisDependency.RIGHT);

                        lineDataSet32.setDrawCircles(false);
                        lineDataSet32.setColor(Color.rgb(182, 66, 244));
                        lineDataSet32.setLineWidth(2f);
                        lineDataSet32.setAxisDependency(YAxis.AxisDependency.RIGHT);

                        lineDataSet42.setDrawCircles(false);
                        lineDataSet42.setColor(Color.rgb(65, 202, 244));
                        lineDataSet42.setLineWidth(2f);
                        lineDataSet42.setAxisDependency(YAxis.AxisDependency.LEFT);
                        // isinim is the only series drawn as a filled area, in the same colour as
                        // its line.
                        lineDataSet42.setDrawFilled(true);
                        lineDataSet42.setFillColor(Color.rgb(65, 202, 244));

                        lineDataSet52.setDrawCircles(false);
                        lineDataSet52.setColor(Color.rgb(239,198, 74));
                        lineDataSet52.setLineWidth(2f);
                        lineDataSet52.setAxisDependency(YAxis.AxisDependency.LEFT);


                        lineDataSets22.add(lineDataSet12);
                        lineDataSets22.add(lineDataSet22);
                        lineDataSets22.add(lineDataSet32);
                        lineDataSets22.add(lineDataSet42);
                        lineDataSets22.add(lineDataSet52);

                        // Setting the data before notifyDataSetChanged and invalidate makes the
                        // chart recompute its ranges and redraw with the new sets.
                        LineData linedat12 = new LineData(labels, lineDataSets22);
                        lineChart22.setData(linedat12);
                        lineChart22.notifyDataSetChanged();
                        lineChart22.invalidate();
                        XAxis xAxis12 = lineChart22.getXAxis();
                        xAxis12.setPosition(XAxis.XAxisPosition.BOTTOM);
                        // The description shows shownDay, the last day set on this screen, not the
                        // tarih argument.
                        lineChart22.setDescription(shownDay);
                        lineChart22.setBackgroundColor(Color.WHITE);
                        lineChart22.animateXY(1500, 1500);
                        lineChart22.getLegend().setEnabled(true);
                        lineChart22.getLegend().setWordWrapEnabled(true);
                        lineChart22.fitScreen();
                        // Both axes start at 0, so the scale always includes zero.
                        YAxis y1 = lineChart22.getAxisLeft();
                        y1.setAxisMinValue(0);
                        YAxis y2 = lineChart22.getAxisRight();
                        y2.setAxisMinValue(0);
                        lineChart22.setBackgroundColor(Color.rgb(238, 238, 238));
                        lineChart22.setNoDataTextDescription("");
                        lineChart22.setNoDataText("");
                        lineChart22.setTouchEnabled(true);


                        // Marker2 gets the labels and the five value lists, so a tapped point can
                        // be shown with the readings at the same index.
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(labels));

                        //LineChart Marker2
                        Marker2 mv = new Marker2(getApplicationContext(), R.layout.marker2, list, ortamsic, hucresic, ruzgarhiz, isinim, piranometre);
                        lineChart22.setMarkerView(mv);




                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure only closes the dialog and writes a log line; the chart is not
                // touched here.
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the token is read from the
                // application object at that moment.
                String tok = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", tok);
                return headers;
            }

        };
        // Hands the request to the queue held by Mysingleton, which sends it and later runs one of
        // the two callbacks above.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(arrayRequest3);

    }


}
