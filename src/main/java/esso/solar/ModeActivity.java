/*
 * Shows a solar station's production figures for a chosen day, month and year and over its whole
 * lifetime. Each figure is fetched from a remote service with Volley and drawn as line and bar
 * charts, formatted summary text and four two-colour progress bars. onCreate wires the views,
 * stores the current date strings in GlobalValues and queues every request once. Later, the
 * calendar, the month and year pickers and the station dialog each clear the lists and charts they
 * own and re-queue only the requests that depend on the changed value. Response listeners append
 * to shared list fields and rebuild a chart from them, so the clearing must always come before the
 * refetch.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteria.bicoloredprogress.BiColoredProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shrikanthravi.collapsiblecalendarview.data.Day;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import esso.solar.GlobalValues.GlobalValues;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
 * Acts as the click listener only for btnMonthYear and btnYear, which are registered with this in
 * onCreate. Every other view gets its own anonymous listener there. All Volley callbacks below
 * touch views and the shared list fields directly, which is possible because Volley delivers
 * responses on the main thread by default.
 */
public class ModeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Blocking dialog created anew by each GetDailyProduction call and dismissed by that request's
     * success or error callback. No other request in this class shows a dialog, so month, year and
     * total data load silently in the background.
     */
    private ProgressDialog pDialog;
    /**
     * Each field holds the last string a response listener parsed into it. The chart parsers
     * overwrite these for every list item, so after a loop each one holds the final item's value.
     * The monthly charts rely on that, because their target line is drawn from the hedef of the
     * last item only. stationid is read from GlobalValues once in onCreate.
     */
    String gunlukUretim, gunlukEnerji, gunlukYield, gunlukMax, enerjiay22, enerjiay, enerjiyil, enerji, tarih9, enerji9, tarihtoplam,
            stationid, tarihAy22, tarihAy, tarihyil, tarih, maxenerjiay22, maxenerjiay, aylikYield, shownMonth, shownDay, maxenerji,
            isinimay, ToplamEnerji, ToplamYield, yillikYield, maxenerji9, aylikEnerji, aylikUretim, yillikEnerji, isinim, yillikUretim,
            ToplamUretim, hedefyil, enerjitoplam;
    /**
     * button opens the view-switching popup menu and button2 opens the station chooser.
     * btnMonthYear and btnYear open the date pickers and are shown only in the month and year
     * views respectively.
     */
    Button button, button2, btnMonthYear, btnYear;
    FloatingActionButton fab;
    /**
     * chart draws month energy and irradiation bars, and chart22 draws month energy bars alone.
     * chart2 draws energy against target for each month of a year. chart3 draws one energy bar per
     * entry of the lifetime list. In the month view, checkBox22 decides whether chart or chart22
     * is shown.
     */
    BarChart chart, chart2, chart22, chart3;
    /**
     * In order, these bars are filled by GetDailyPR, GetMonthlyPR, GetYearlyPR and GetTotalPR.
     * Each bar's progress is set straight from the plain-number body of its response.
     */
    BiColoredProgress biColoredProgress, biColoredProgress2, biColoredProgress3, biColoredProgress4;
    /**
     * lineChart shows three daily series including irradiation on the right axis, while lineChart9
     * shows only energy and max. checkBox picks which of the two is visible in the day view.
     */
    LineChart lineChart, lineChart9;
    LineDataSet lineDataSet, lineDataSet2, lineDataSet3, lineDataSet9, lineDataSet29;
    TextView Yield, Kazanc, Uretim, maxguc, gunlukUretimtxt, gunlukEnerjitxt, gunlukYieldtxt, gunlukMaxtxt, aylikEnerjitxt, aylikYieldtxt, aylikUretimtxt, yillikEnerjitxt, yillikYieldtxt, yillikUretimtxt, ToplamUretimtxt, ToplamEnerjitxt, ToplamYieldtxt;
    /**
     * Values parsed from responses, one group per chart. graphdata fills enerjiler, max and
     * isinimlar, and graphdata2 the lists ending in 9. graphdatamonth fills enerjileray and
     * isinimlaray, graphdatamonth2 enerjileray22, graphdatayear enerjileryil and hedefleryil, and
     * graphdatatoplam enerjilerToplam. Listeners only ever append, so each list stays
     * index-aligned with the matching tarihler list as long as both are cleared together.
     */
    ArrayList<Float> enerjiler, max, isinimlar, enerjiler9, max9, maxay, maxay22, enerjileray, enerjileryil, enerjilerToplam, enerjileray22, hedefleryil, isinimlaray;
    ArrayList<String> tarihler, tarihlerToplam, tarihler9, tarihlerAy, tarihlerYil, tarihlerAy22;
    /**
     * Data set lists passed to the chart data objects. Each response appends its freshly built
     * sets here, so the handlers that trigger a refetch clear these along with the value lists.
     * Without that, a rebuilt chart would carry the previous sets as well as the new ones.
     */
    ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
    ArrayList<ILineDataSet> lineDataSets9 = new ArrayList<>();
    ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
    ArrayList<IBarDataSet> barDataSets2 = new ArrayList<>();
    ArrayList<IBarDataSet> barDataSets22 = new ArrayList<>();
    ArrayList<IBarDataSet> barDataSets3 = new ArrayList<>();
    /**
     * Bar entries built from the value lists. xAxes2 and xAxes4 feed chart, xAxes22 feeds chart22,
     * xAxes5 and xAxes8 feed chart2, and xAxes6 feeds chart3. The month parsers clear their own
     * entry lists at the start of a response, but the year and total parsers rely on their callers
     * to clear them.
     */
    ArrayList<BarEntry> xAxes2, xAxes22, xAxes3, xAxes4, xAxes44, xAxes5, xAxes6, xAxes7, xAxes8;
    ArrayList<String> xAxes;
    ArrayList<String> xVals, yVals;
    /**
     * Line entries for the daily charts: yAxes, yAxes2 and yAxes3 go to lineChart, and yAxes9 and
     * yAxes29 go to lineChart9. graphdata and graphdata2 clear their own entry lists at the start
     * of each response before rebuilding from the value lists.
     */
    ArrayList<Entry> yAxes3, yAxes2, yAxes, yAxes9, yAxes29;
    CheckBox checkBox, checkBox22;
    private Session session;
    /**
     * Target lines added to the left axis of chart22 (limitLineaylik) and chart (limitLinegunluk)
     * on every month response. Refetching handlers clear the axis limit lines first so the lines
     * do not stack.
     */
    LimitLine limitLineaylik, limitLinegunluk;
    /**
     * Today's date formatted three ways in onCreate: zero-padded year.month.day, month.year and
     * the four-digit year. checkirradiation keeps the irradiationScale string from the last daily
     * response and sets the right-axis maximum of lineChart.
     */
    String currentDateandTime, currentDateandTime2, currentDateandTime3, checkirradiation;
    /**
     * Station names read from GlobalValues in onCreate and refilled by getStationNameId. The
     * station dialog maps the chosen position i to getIstasyonidlist and getIsRoofList at the same
     * index, so all three lists must be filled in the same order.
     */
    public ArrayList<String> getstatnames;
    /**
     * Containers whose visibility the view menu switches. line1, line2, line3 and line4 are each
     * shown for one view, and line15 is shown in all four.
     */
    LinearLayout line1, line2, line3, line4, line15;
    /**
     * Builds the screen, records the current dates in GlobalValues, attaches all listeners and
     * queues every request once. Finally it leaves the screen in the day view with lineChart9
     * showing. No response can be handled before this method returns, because Volley posts its
     * callbacks to the main thread that onCreate is still running on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        // Loaded once from the app's assets and applied to the station, menu and picker buttons
        // and to every summary text view further down.
        Typeface caviarFont = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
        session = new Session(ModeActivity.this);
        // The Application object doubles as shared state across screens. It holds the station id
        // and names, the three date strings used as request parameters, the company id, the isGes
        // flag and the access token read by every request's headers.
        final GlobalValues globalValues = (GlobalValues) getApplication();
        getstatnames = globalValues.getStationnames();
        stationid = globalValues.getStationId();
        enerjiler = new ArrayList<>();
        enerjiler9 = new ArrayList<>();
        enerjileray = new ArrayList<>();
        enerjileray22 = new ArrayList<>();
        enerjileryil = new ArrayList<>();
        hedefleryil = new ArrayList<>();
        enerjilerToplam = new ArrayList<>();
        // Queued before the text views it hides are looked up further down. This order works
        // because its listener cannot run until onCreate has returned and the main thread is free,
        // and by then the fields are assigned.
        ShowMoney();
        // Clears the station name, id and roof lists at once and refills them when its response
        // arrives. Until then, the station dialog opened from button2 has no items to offer.
        getStationNameId();
        tarihler = new ArrayList<>();
        tarihler9 = new ArrayList<>();
        tarihlerAy = new ArrayList<>();
        tarihlerAy22 = new ArrayList<>();
        tarihlerYil = new ArrayList<>();
        tarihlerToplam = new ArrayList<>();
        max = new ArrayList<>();
        max9 = new ArrayList<>();
        maxay = new ArrayList<>();
        maxay22 = new ArrayList<>();
        isinimlar = new ArrayList<>();
        isinimlaray = new ArrayList<>();
        yAxes = new ArrayList<>();
        yAxes2 = new ArrayList<>();
        yAxes3 = new ArrayList<>();
        yAxes9 = new ArrayList<>();
        yAxes29 = new ArrayList<>();
        xAxes = new ArrayList<>();
        xAxes2 = new ArrayList<>();
        xAxes22 = new ArrayList<>();
        xAxes3 = new ArrayList<>();
        xAxes4 = new ArrayList<>();
        xAxes44 = new ArrayList<>();
        xAxes5 = new ArrayList<>();
        xAxes6 = new ArrayList<>();
        xAxes7 = new ArrayList<>();
        xAxes8 = new ArrayList<>();
        xVals = new ArrayList<>();
        yVals = new ArrayList<>();
        biColoredProgress = findViewById(R.id.twice_colored_progress);
        biColoredProgress2 = findViewById(R.id.twice_colored_progress2);
        biColoredProgress3 = findViewById(R.id.twice_colored_progress3);
        biColoredProgress4 = findViewById(R.id.twice_colored_progress4);
        lineChart = findViewById(R.id.chart);
        lineChart9 = findViewById(R.id.chart9);
        chart = findViewById(R.id.chart1);
        chart22 = findViewById(R.id.chart22);
        chart2 = findViewById(R.id.chart2);
        chart3 = findViewById(R.id.chart3);
        checkBox = findViewById(R.id.checkbox);
        checkBox22 = findViewById(R.id.checkbox22);
        // Checked shows lineChart with the irradiation series, and unchecked shows lineChart9
        // without it. The same rule is applied again when the day view is chosen from the menu, so
        // the two places must stay in step.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    lineChart.setVisibility(View.VISIBLE);
                    lineChart9.setVisibility(View.GONE);
                } else {
                    lineChart9.setVisibility(View.VISIBLE);
                    lineChart.setVisibility(View.GONE);
                }
            }
        });
        // The month-view counterpart of the checkBox toggle. Checked shows chart with energy and
        // irradiation bars, unchecked shows chart22 with energy alone. The month case of the view
        // menu repeats this check.
        checkBox22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox22.isChecked()) {
                    chart.setVisibility(View.VISIBLE);
                    chart22.setVisibility(View.GONE);
                } else {
                    chart22.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.GONE);
                }
            }
        });
        btnMonthYear = findViewById(R.id.btnMonthYear);
        btnYear = findViewById(R.id.btnYear);
        btnMonthYear.setOnClickListener(this);
        btnYear.setOnClickListener(this);
        // The three formats produce the request parameters for the day, month and year endpoints.
        // The day value is zero-padded year.month.day and the month value is two-digit month, a
        // dot and the year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        currentDateandTime = format.format(new Date());
        globalValues.gunluktarih = currentDateandTime;
        format = new SimpleDateFormat("MM.yyyy");
        currentDateandTime2 = format.format(new Date());
        globalValues.aylikTarih = currentDateandTime2;
        format = new SimpleDateFormat("yyyy");
        currentDateandTime3 = format.format(new Date());
        // The year requests take a month.year string. The year is prefixed with "01." here, and
        // the year picker builds the same shape.
        globalValues.yillikTarih = "01." + currentDateandTime3;
        button = findViewById(R.id.btn);
        button2 = findViewById(R.id.btn2);
        button2.setText(globalValues.getCurrentStationName());
        button2.setTypeface(caviarFont);
        // Lets the user switch station. A roof station hands over to RoofActivity. Any other
        // station stays on this screen, resets every chart and list and re-queues all day, month,
        // year and total requests for the new station id using the dates already stored in
        // GlobalValues.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(ModeActivity.this);
                alertdialogbuilder.setTitle(getResources().getString(R.string.select_station));
                alertdialogbuilder.setIcon(R.drawable.earth);
                // Snapshot of the names taken each time the button is pressed. If getStationNameId
                // has not answered yet, the array is empty and the dialog shows no choices.
                final String[] arrayim = getstatnames.toArray(new String[getstatnames.size()]);
                // The -1 leaves no item pre-selected, so any tap, including one on the current
                // station, fires the listener below.
                alertdialogbuilder.setSingleChoiceItems(arrayim, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Position i indexes the id list and the roof list in parallel with the
                        // names. The id is written both to the field and through setStationId
                        // before the refetch reads getStationId.
                        globalValues.stationId = globalValues.getIstasyonidlist().get(i);
                        globalValues.currentStationName = arrayim[i];
                        globalValues.setStationId(globalValues.getIstasyonidlist().get(i));
                        // The roof flag is compared as a string, so only the exact text "true"
                        // opens RoofActivity. Any other value, including "false", keeps this
                        // screen and reloads it for the new station.
                        if (globalValues.getIsRoofList().get(i).equals("true")) {
                            globalValues.isGes = true;
                            startActivity(new Intent(getApplicationContext(), RoofActivity.class));
                        } else {
                            globalValues.isGes = false;
                            button2.setText(arrayim[i]);
                            // The daily lists are cleared only when all three are non-empty. If
                            // any of them is empty, for example after a response whose list was
                            // empty, nothing in this group is cleared before graphdata2 appends
                            // again.
                            if (enerjiler9.size() != 0 && max9.size() != 0 && tarihler9.size() != 0) {
                                enerjiler9.clear();
                                max9.clear();
                                tarihler9.clear();
                                lineDataSets9.clear();
                                yAxes9.clear();
                                yAxes29.clear();
                            }
                            // Clearing the lists alone does not change what is drawn. clearValues
                            // removes the chart's current data so the old station's lines
                            // disappear until the new response rebuilds it.
                            lineChart9.notifyDataSetChanged();
                            lineChart9.invalidate();
                            lineChart9.clearValues();
                            if (enerjiler.size() != 0 && max.size() != 0 && isinimlar.size() != 0 && tarihler.size() != 0) {
                                enerjiler.clear();
                                max.clear();
                                isinimlar.clear();
                                tarihler.clear();
                                lineDataSets.clear();
                                yAxes.clear();
                                yAxes2.clear();
                                yAxes3.clear();
                            }
                            lineChart.notifyDataSetChanged();
                            lineChart.invalidate();
                            lineChart.clearValues();
                            // The month, year and total groups are cleared unconditionally, unlike
                            // the daily ones. Each group covers the value lists, label lists,
                            // entry lists and data set lists that its graph method appends to.
                            enerjileray.clear();
                            isinimlaray.clear();
                            tarihlerAy.clear();
                            enerjileray22.clear();
                            tarihlerAy22.clear();
                            xAxes2.clear();
                            xAxes22.clear();
                            xAxes4.clear();
                            xAxes44.clear();
                            barDataSets.clear();
                            barDataSets22.clear();
                            // graphdatamonth and graphdatamonth2 add a new target line on every
                            // response. Removing the old lines here keeps only the new station's
                            // target on the axis.
                            chart.getAxisLeft().getLimitLines().clear();
                            chart.notifyDataSetChanged();
                            chart.invalidate();
                            chart.clearValues();
                            chart22.getAxisLeft().getLimitLines().clear();
                            chart22.notifyDataSetChanged();
                            chart22.invalidate();
                            chart22.clearValues();
                            enerjileryil.clear();
                            hedefleryil.clear();
                            tarihlerYil.clear();
                            xAxes5.clear();
                            xAxes8.clear();
                            barDataSets2.clear();
                            chart2.notifyDataSetChanged();
                            chart2.invalidate();
                            chart2.clearValues();
                            enerjilerToplam.clear();
                            tarihlerToplam.clear();
                            xAxes6.clear();
                            barDataSets3.clear();
                            chart3.notifyDataSetChanged();
                            chart3.invalidate();
                            // chart3 is cleared with clear rather than clearValues, which also
                            // drops its data object before graphdatatoplam sets a new one.
                            chart3.clear();
                            // All of these requests run concurrently and their responses may
                            // arrive in any order. Each listener writes only its own lists, chart,
                            // text views or progress bar, so the order of these calls does not
                            // matter.
                            graphdatayear(globalValues.getYillikTarih(), globalValues.getStationId());
                            GetYearlyProduction(globalValues.getYillikTarih(), globalValues.getStationId());
                            GetYearlyPR(globalValues.getYillikTarih(), globalValues.getStationId());
                            graphdata(globalValues.getGunluktarih(), globalValues.getStationId());
                            graphdata2(globalValues.getGunluktarih(), globalValues.getStationId());
                            GetDailyProduction(globalValues.getGunluktarih(), globalValues.getStationId());
                            GetDailyPR(globalValues.getGunluktarih(), globalValues.getStationId());
                            graphdatamonth(globalValues.getAylikTarih(), globalValues.getStationId());
                            graphdatamonth2(globalValues.getAylikTarih(), globalValues.getStationId());
                            GetMonthlyProduction(globalValues.getAylikTarih(), globalValues.getStationId());
                            GetMonthlyPR(globalValues.getAylikTarih(), globalValues.getStationId());
                            graphdatatoplam(globalValues.getStationId());
                            GetTotalProduction(globalValues.getStationId());
                            GetTotalPR(globalValues.getStationId());
                            // Dismissed right after queuing, not after the responses arrive. Only
                            // GetDailyProduction's progress dialog signals loading.
                            dialog.dismiss();

                        }
                    }
                });
                AlertDialog alertdialog = alertdialogbuilder.create();
                alertdialog.show();
            }
        });
        button.setTypeface(caviarFont);
        btnMonthYear.setTypeface(caviarFont);
        btnYear.setTypeface(caviarFont);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored to the floating button and built fresh on every tap, so the
                // icon setting below has to be applied each time.
                PopupMenu popup = new PopupMenu(getApplicationContext(), fab);
                // Force the popup menu to show its item icons
                try {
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
                // Inflated after the reflection step, which only changes the helper's icon flag,
                // so the item list is the same either way.
                popup.getMenuInflater().inflate(R.menu.menu_fab, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each known item starts another screen and returns true to mark the click
                        // as handled. The station-info item reopens RoofActivity or a new
                        // ModeActivity depending on isGes, which the station dialog sets. Unknown
                        // ids return false.
                        switch (item.getItemId()) {
                            case R.id.detay:
                                startActivity(new Intent(getApplicationContext(), StationDetail.class));
                                return true;
                            case R.id.gruplar:
                                startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                                return true;
                            case R.id.statinfo:
                                if (globalValues.isGes == true) {
                                    startActivity(new Intent(getApplicationContext(), RoofActivity.class));
                                } else {
                                    startActivity(new Intent(getApplicationContext(), ModeActivity.class));
                                }
                                return true;
                            case R.id.inverter:
                                startActivity(new Intent(getApplicationContext(), InverterActivity.class));
                                return true;
                            case R.id.alarms:
                                startActivity(new Intent(getApplicationContext(), Alarms.class));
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
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });
        // Only onDaySelect reacts to the calendar, and it re-queues just the daily requests.
        // Month, year and total data are unaffected by the chosen day.
        final CollapsibleCalendar collapsibleCalendar = findViewById(R.id.calendarView);
        collapsibleCalendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                // The calendar's month is zero-based, hence the +1 in both the log line and
                // shownDay.
                Day day = collapsibleCalendar.getSelectedDay();
                Log.i(getClass().getName(), "Selected Day: "
                        + day.getYear() + "/" + (day.getMonth() + 1) + "/" + day.getDay());
                // Builds day.month.year without zero padding. For example, day 5 of month index 2
                // gives "5.3." followed by the year. This string becomes the new gunluktarih sent
                // to the daily endpoints and the description of both line charts.
                shownDay = day.getDay() + "." + (day.getMonth() + 1) + "." + day.getYear();
                globalValues.gunluktarih = shownDay;
                // The same all-non-empty guard as in the station dialog. The two daily groups are
                // checked separately, so one can be cleared while the other is not.
                if (enerjiler.size() != 0 && max.size() != 0 && isinimlar.size() != 0 && tarihler.size() != 0) {
                    enerjiler.clear();
                    max.clear();
                    isinimlar.clear();
                    tarihler.clear();
                    lineDataSets.clear();
                    yAxes.clear();
                    yAxes2.clear();
                    yAxes3.clear();
                }
                if (enerjiler9.size() != 0 && max9.size() != 0 && tarihler9.size() != 0) {
                    enerjiler9.clear();
                    max9.clear();
                    tarihler9.clear();
                    lineDataSets9.clear();
                    yAxes9.clear();
                    yAxes29.clear();
                }
                // Empties both line charts before the refetch so a stale day is not shown while
                // the new responses are pending.
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
                lineChart.clearValues();
                lineChart9.notifyDataSetChanged();
                lineChart9.invalidate();
                lineChart9.clearValues();
                // The four daily requests share the selected day and station. graphdata,
                // graphdata2 and GetDailyProduction call the same endpoint, and each parses the
                // part of the response it needs.
                graphdata(globalValues.getGunluktarih(), globalValues.getStationId());
                graphdata2(globalValues.getGunluktarih(), globalValues.getStationId());
                GetDailyProduction(globalValues.getGunluktarih(), globalValues.getStationId());
                GetDailyPR(globalValues.getGunluktarih(), globalValues.getStationId());

            }

            // The remaining calendar callbacks are required by the listener interface and do
            // nothing here.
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
        // Summary text views filled by the Get*Production responses. The four money fields among
        // them can be hidden by ShowMoney.
        gunlukUretimtxt = findViewById(R.id.gunlukUretim);
        gunlukEnerjitxt = findViewById(R.id.gunlukEnerji);
        gunlukYieldtxt = findViewById(R.id.gunlukYield);
        gunlukMaxtxt = findViewById(R.id.gunlukMax);
        aylikUretimtxt = findViewById(R.id.gunlukUretimAy);
        aylikEnerjitxt = findViewById(R.id.gunlukEnerjiAy);
        aylikYieldtxt = findViewById(R.id.gunlukYieldAy);
        yillikUretimtxt = findViewById(R.id.gunlukUretimYil);
        yillikEnerjitxt = findViewById(R.id.gunlukEnerjiYil);
        yillikYieldtxt = findViewById(R.id.gunlukYieldYil);
        ToplamUretimtxt = findViewById(R.id.gunlukUretimToplam);
        ToplamEnerjitxt = findViewById(R.id.gunlukEnerjiToplam);
        ToplamYieldtxt = findViewById(R.id.gunlukYieldToplam);
        maxguc = findViewById(R.id.maxguc);
        Uretim = findViewById(R.id.Uretim);
        Kazanc = findViewById(R.id.Kazanc);
        Yield = findViewById(R.id.Yield);
        gunlukUretimtxt.setTypeface(caviarFont);
        gunlukEnerjitxt.setTypeface(caviarFont);
        gunlukYieldtxt.setTypeface(caviarFont);
        gunlukMaxtxt.setTypeface(caviarFont);
        aylikUretimtxt.setTypeface(caviarFont);
        aylikEnerjitxt.setTypeface(caviarFont);
        aylikYieldtxt.setTypeface(caviarFont);
        yillikUretimtxt.setTypeface(caviarFont);
        yillikEnerjitxt.setTypeface(caviarFont);
        yillikYieldtxt.setTypeface(caviarFont);
        ToplamUretimtxt.setTypeface(caviarFont);
        ToplamEnerjitxt.setTypeface(caviarFont);
        ToplamYieldtxt.setTypeface(caviarFont);
        maxguc.setTypeface(caviarFont);
        Uretim.setTypeface(caviarFont);
        Kazanc.setTypeface(caviarFont);
        Yield.setTypeface(caviarFont);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        line15 = findViewById(R.id.line15);
        // Switches between the four views by showing and hiding containers, charts, pickers and
        // checkboxes. No data is fetched here, because every view's data was already queued in
        // onCreate or by the latest picker or station change.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getApplicationContext(), button);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_main, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Day view: shows line1, line15, the calendar and checkBox, and hides
                            // all bar charts and both pickers. The visible line chart is chosen
                            // from checkBox exactly as its own click listener does.
                            case R.id.gunluk:
                                button.setText(getResources().getString(R.string.gunluk));
                                line1.setVisibility(View.VISIBLE);
                                line4.setVisibility(View.GONE);
                                checkBox22.setVisibility(View.GONE);
                                collapsibleCalendar.setVisibility(View.VISIBLE);
                                chart.setVisibility(View.GONE);
                                chart2.setVisibility(View.GONE);
                                chart22.setVisibility(View.GONE);
                                chart3.setVisibility(View.GONE);
                                line2.setVisibility(View.GONE);
                                line3.setVisibility(View.GONE);
                                line15.setVisibility(View.VISIBLE);
                                btnMonthYear.setVisibility(View.GONE);
                                btnYear.setVisibility(View.GONE);
                                if (checkBox.isChecked()) {
                                    lineChart.setVisibility(View.VISIBLE);
                                    lineChart9.setVisibility(View.GONE);
                                } else {
                                    lineChart9.setVisibility(View.VISIBLE);
                                    lineChart.setVisibility(View.GONE);
                                }
                                checkBox.setVisibility(View.VISIBLE);

                                return true;
                            // Month view: several views are set INVISIBLE rather than GONE, so
                            // they keep their layout space. checkBox22 is set visible twice in
                            // this case, and chart or chart22 is picked from its checked state.
                            case R.id.aylik:
                                button.setText(getResources().getString(R.string.aylik));
                                checkBox22.setVisibility(View.VISIBLE);
                                line1.setVisibility(View.INVISIBLE);
                                line4.setVisibility(View.INVISIBLE);
                                collapsibleCalendar.setVisibility(View.GONE);
                                lineChart.setVisibility(View.INVISIBLE);
                                lineChart9.setVisibility(View.INVISIBLE);
                                chart2.setVisibility(View.INVISIBLE);
                                chart3.setVisibility(View.INVISIBLE);
                                line2.setVisibility(View.VISIBLE);
                                line3.setVisibility(View.INVISIBLE);
                                line15.setVisibility(View.VISIBLE);
                                btnMonthYear.setVisibility(View.VISIBLE);
                                btnYear.setVisibility(View.GONE);
                                checkBox.setVisibility(View.GONE);
                                checkBox22.setVisibility(View.VISIBLE);
                                if (checkBox22.isChecked()) {
                                    chart.setVisibility(View.VISIBLE);
                                    chart22.setVisibility(View.GONE);
                                } else {
                                    chart22.setVisibility(View.VISIBLE);
                                    chart.setVisibility(View.GONE);
                                }
                                return true;
                            // Year view: shows chart2, line3 and btnYear, and hides both
                            // checkboxes, the calendar and the other charts.
                            case R.id.yillik:
                                checkBox22.setVisibility(View.GONE);
                                button.setText(getResources().getString(R.string.yillik));
                                line1.setVisibility(View.GONE);
                                collapsibleCalendar.setVisibility(View.GONE);
                                lineChart.setVisibility(View.INVISIBLE);
                                lineChart9.setVisibility(View.INVISIBLE);
                                chart.setVisibility(View.GONE);
                                chart2.setVisibility(View.VISIBLE);
                                chart22.setVisibility(View.INVISIBLE);
                                chart3.setVisibility(View.GONE);
                                line2.setVisibility(View.GONE);
                                line3.setVisibility(View.VISIBLE);
                                line15.setVisibility(View.VISIBLE);
                                line4.setVisibility(View.GONE);
                                btnMonthYear.setVisibility(View.GONE);
                                btnYear.setVisibility(View.VISIBLE);
                                checkBox.setVisibility(View.GONE);
                                checkBox22.setVisibility(View.GONE);
                                return true;
                            // Lifetime view: shows chart3 and line4 and hides every picker and
                            // checkbox, since this view has no date to choose.
                            case R.id.toplam:
                                checkBox22.setVisibility(View.GONE);
                                button.setText(getResources().getString(R.string.toplam));
                                line1.setVisibility(View.GONE);
                                line4.setVisibility(View.VISIBLE);
                                collapsibleCalendar.setVisibility(View.GONE);
                                lineChart.setVisibility(View.INVISIBLE);
                                lineChart9.setVisibility(View.INVISIBLE);
                                chart.setVisibility(View.GONE);
                                chart2.setVisibility(View.GONE);
                                chart22.setVisibility(View.GONE);
                                chart3.setVisibility(View.VISIBLE);
                                line2.setVisibility(View.GONE);
                                line3.setVisibility(View.GONE);
                                line4.setVisibility(View.VISIBLE);
                                line15.setVisibility(View.VISIBLE);
                                btnMonthYear.setVisibility(View.GONE);
                                btnYear.setVisibility(View.GONE);
                                checkBox.setVisibility(View.GONE);
                                checkBox22.setVisibility(View.GONE);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });
        // The month button starts with the raw month.year string. It only shows a month name after
        // the user picks a month in the dialog.
        btnMonthYear.setText(globalValues.getAylikTarih());
        btnYear.setText(currentDateandTime3);
        // The first load for every view. Each request uses the date strings just stored in
        // GlobalValues and the station id read from it.
        graphdata(globalValues.getGunluktarih(), globalValues.getStationId());
        graphdata2(globalValues.getGunluktarih(), globalValues.getStationId());
        GetDailyProduction(globalValues.getGunluktarih(), globalValues.getStationId());
        GetDailyPR(globalValues.getGunluktarih(), globalValues.getStationId());
        graphdatamonth(globalValues.getAylikTarih(), globalValues.getStationId());
        graphdatamonth2(globalValues.getAylikTarih(), globalValues.getStationId());
        GetMonthlyProduction(globalValues.getAylikTarih(), globalValues.getStationId());
        GetMonthlyPR(globalValues.getAylikTarih(), globalValues.getStationId());
        graphdatayear(globalValues.getYillikTarih(), globalValues.getStationId());
        GetYearlyProduction(globalValues.getYillikTarih(), globalValues.getStationId());
        GetYearlyPR(globalValues.getYillikTarih(), globalValues.getStationId());
        graphdatatoplam(globalValues.getStationId());
        GetTotalProduction(globalValues.getStationId());
        GetTotalPR(globalValues.getStationId());
        // The initial state matches the day view with lineChart9 shown and lineChart hidden. The
        // other views appear only after a menu choice.
        line1.setVisibility(View.VISIBLE);
        checkBox22.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);
        collapsibleCalendar.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        chart2.setVisibility(View.GONE);
        chart22.setVisibility(View.GONE);
        chart3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        btnMonthYear.setVisibility(View.GONE);
        btnYear.setVisibility(View.GONE);
        fab.setVisibility(View.VISIBLE);
        lineChart9.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.VISIBLE);



    }

    /**
     * Opens a date picker styled as spinners, starting at the current date. For the month button
     * the day spinner is hidden, and for the year button both the day and month spinners are
     * hidden. The chosen value is stored in GlobalValues and the matching requests are re-queued.
     */
    @Override
    public void onClick(View v) {
        // Views are compared by reference because this listener is registered only on these two
        // buttons.
        if (v == btnMonthYear) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int mInt = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            final DatePickerDialog dialog = new DatePickerDialog(this,
                    AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selectedyear, int selectedMonth, int selectedDay) {
                    GlobalValues globalValues = (GlobalValues) getApplication();
                    // DatePicker months are zero-based, so selectedMonth 0 gives monthst 1 and
                    // selects the first name resource. The if-chain maps 1 to 12 onto the twelve
                    // month-name strings, and the button shows that name, a space and the year.
                    int monthst = selectedMonth + 1;
                    if (monthst == 1) {
                        btnMonthYear.setText(getString(R.string.ocak) + " " + selectedyear);
                    }
                    if (monthst == 2) {
                        btnMonthYear.setText(getString(R.string.subat) + " " + selectedyear);
                    }
                    if (monthst == 3) {
                        btnMonthYear.setText(getString(R.string.mart) + " " + selectedyear);
                    }
                    if (monthst == 4) {
                        btnMonthYear.setText(getString(R.string.nisan) + " " + selectedyear);
                    }
                    if (monthst == 5) {
                        btnMonthYear.setText(getString(R.string.mayıs) + " " + selectedyear);
                    }
                    if (monthst == 6) {
                        btnMonthYear.setText(getString(R.string.haziran) + " " + selectedyear);
                    }
                    if (monthst == 7) {
                        btnMonthYear.setText(getString(R.string.temmuz) + " " + selectedyear);
                    }
                    if (monthst == 8) {
                        btnMonthYear.setText(getString(R.string.agustos) + " " + selectedyear);
                    }
                    if (monthst == 9) {
                        btnMonthYear.setText(getString(R.string.eylul) + " " + selectedyear);
                    }
                    if (monthst == 10) {
                        btnMonthYear.setText(getString(R.string.ekim) + " " + selectedyear);
                    }
                    if (monthst == 11) {
                        btnMonthYear.setText(getString(R.string.kasim) + " " + selectedyear);
                    }
                    if (monthst == 12) {
                        btnMonthYear.setText(getString(R.string.aralik) + " " + selectedyear);
                    }
                    // shownMonth is month.year without zero padding. Picking month index 2 gives
                    // "3." followed by the year, which replaces aylikTarih for the month requests
                    // and becomes the month charts' description.
                    shownMonth = monthst + "." + selectedyear;
                    globalValues.aylikTarih = shownMonth;
                    // Empties the month lists, entries, data sets and target lines before the
                    // refetch. The month parsers append to these lists and add a limit line on
                    // each response.
                    enerjileray.clear();
                    isinimlaray.clear();
                    tarihlerAy.clear();
                    enerjileray22.clear();
                    tarihlerAy22.clear();
                    xAxes2.clear();
                    xAxes4.clear();
                    xAxes22.clear();
                    xAxes44.clear();
                    barDataSets.clear();
                    barDataSets22.clear();
                    chart.getAxisLeft().getLimitLines().clear();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                    chart.clearValues();
                    chart22.getAxisLeft().getLimitLines().clear();
                    chart22.notifyDataSetChanged();
                    chart22.invalidate();
                    chart22.clearValues();
                    graphdatamonth(globalValues.getAylikTarih(), globalValues.getStationId());
                    graphdatamonth2(globalValues.getAylikTarih(), globalValues.getStationId());
                    GetMonthlyProduction(globalValues.getAylikTarih(), globalValues.getStationId());
                    GetMonthlyPR(globalValues.getAylikTarih(), globalValues.getStationId());
                }
            }, year, mInt, day);
            // Month picker: hide the day spinner
            int id = Resources.getSystem().getIdentifier("day", "id", "android");
            // The id comes from the framework's resources for the name day in the android package.
            // findViewById then finds that spinner inside the dialog's picker so it can be hidden,
            // leaving month and year.
            View view = dialog.getDatePicker().findViewById(id);
            view.setVisibility(View.GONE);
            dialog.show();

        }
        if (v == btnYear) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int mInt = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(this,
                    AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selectedyear, int selectedMonth, int selectedDay) {
                    GlobalValues globalValues = (GlobalValues) getApplication();
                    // Builds the same "01." plus year shape that onCreate stores, so the year
                    // endpoints always receive a month.year value.
                    globalValues.yillikTarih = "01." + selectedyear;
                    btnYear.setText("" + selectedyear);
                    // graphdatayear never clears its own lists, so the year lists, entries and
                    // data sets are emptied here first. Otherwise the new year's months would be
                    // appended after the old ones.
                    enerjileryil.clear();
                    tarihlerYil.clear();
                    hedefleryil.clear();
                    xAxes5.clear();
                    xAxes8.clear();
                    chart2.clear();
                    barDataSets2.clear();
                    chart2.notifyDataSetChanged();
                    chart2.invalidate();
                    chart2.clear();
                    graphdatayear(globalValues.getYillikTarih(), globalValues.getStationId());
                    GetYearlyProduction(globalValues.getYillikTarih(), globalValues.getStationId());
                    GetYearlyPR(globalValues.getYillikTarih(), globalValues.getStationId());
                }
            }, year, mInt, day);
            // Year picker: hide the day and month spinners
            int dayID = Resources.getSystem().getIdentifier("day", "id", "android");
            // The month spinner is found the same way as the day spinner, by its framework
            // resource id.
            int monthID = Resources.getSystem().getIdentifier("month", "id", "android");
            View viewDay = dialog.getDatePicker().findViewById(dayID);
            View viewMonth = dialog.getDatePicker().findViewById(monthID);
            viewDay.setVisibility(View.GONE);
            viewMonth.setVisibility(View.GONE);
            dialog.show();


        }

    }

    /**
     * Opens StationActivity instead of calling super. This activity is therefore not finished and
     * remains on the back stack beneath the station screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), StationActivity.class));
    }

    /**
     * Sends the date and station as query parameters and expects a bare number as the body. That
     * number becomes the bar's progress, animated over 4000 ms with a bounce. A body that does not
     * parse as a float is caught and printed, leaving the bar unchanged. A network error is only
     * logged.
     */
    public void GetDailyPR(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetDailyPR/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    biColoredProgress.setProgress((Float.parseFloat(response)));
                    biColoredProgress.setAnimated(true, 4000, new BounceInterpolator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it performs the request, so the token is read from
                // GlobalValues at send time rather than when the request is built.
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        // All requests go through Mysingleton's addToRequestque. Each method returns as soon as
        // the request is queued, and the UI is updated later from the listener.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Same pattern as GetDailyPR, but for the month string and biColoredProgress2. It is re-queued
     * by the month picker and the station dialog.
     */
    public void GetMonthlyPR(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetMonthlyPR/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    biColoredProgress2.setProgress((Float.parseFloat(response)));
                    biColoredProgress2.setAnimated(true, 4000, new BounceInterpolator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Same pattern for the year string ("01." plus year), filling biColoredProgress3. It is
     * re-queued by the year picker and the station dialog.
     */
    public void GetYearlyPR(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetPRRealChartYearly/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    biColoredProgress3.setProgress((Float.parseFloat(response)));
                    biColoredProgress3.setAnimated(true, 4000, new BounceInterpolator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Sends a fixed reqDate string instead of any selected date. No picker re-queues this request,
     * and only a station change does.
     */
    public void GetTotalPR(final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetPRToplamChart/?reqDate=" + "01.2018" + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    biColoredProgress4.setProgress((Float.parseFloat(response)));
                    biColoredProgress4.setAnimated(true, 4000, new BounceInterpolator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Calls the same endpoint as graphdata and graphdata2 but reads only the four summary fields.
     * DecimalFormat "###,###.###" groups thousands and keeps at most three decimals, so 1234.5
     * shows as 1,234.5 in an English locale. A missing key throws JSONException, and a JSON null
     * comes back as the text "null", which fails parseFloat. Either case is caught and leaves the
     * previous texts in place.
     */
    public void GetDailyProduction(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetLineChartSimple/?reqDate=" + reqDate + "&stationId=" + stationId;
        pDialog = new ProgressDialog(ModeActivity.this);
        // Showing progress dialog before making http request
        pDialog.setMessage(getResources().getString(R.string.load));
        // Not cancelable, so the user waits until the success or error callback dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject reader = new JSONObject(response);
                    // getString returns the text form of each value. Numbers arrive as strings and
                    // are parsed to Float before formatting, so the server's own number formatting
                    // is not shown.
                    gunlukUretim = reader.getString("endPara");
                    gunlukEnerji = reader.getString("endEnerji");
                    gunlukYield = reader.getString("endYield");
                    gunlukMax = reader.getString("max_Energy");
                    Float gun1 = Float.parseFloat(gunlukUretim);
                    Float gun2 = Float.parseFloat(gunlukEnerji);
                    Float gun3 = Float.parseFloat(gunlukYield);
                    Float gun4 = Float.parseFloat(gunlukMax);
                    DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
                    String strgun1 = decimalFormat.format(gun1);
                    String strgun2 = decimalFormat.format(gun2);
                    String strgun3 = decimalFormat.format(gun3);
                    String strgun4 = decimalFormat.format(gun4);
                    gunlukUretimtxt.setText(strgun1 + " $");
                    gunlukEnerjitxt.setText(strgun2 + " MWh");
                    gunlukYieldtxt.setText(strgun3 + " kWh/kWp");
                    gunlukMaxtxt.setText(strgun4 + " kW");

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Shares the endpoint with graphdatamonth and graphdatamonth2 but reads only the totals. The
     * money, energy and yield values are formatted like the daily ones and suffixed with their
     * units.
     */
    public void GetMonthlyProduction(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetPRChartSimple/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reader = new JSONObject(response);
                    aylikUretim = reader.getString("totalPara");
                    aylikEnerji = reader.getString("totalEnerji");
                    aylikYield = reader.getString("totalYield");
                    Float ay1 = Float.parseFloat(aylikUretim);
                    Float ay2 = Float.parseFloat(aylikEnerji);
                    Float ay3 = Float.parseFloat(aylikYield);
                    DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
                    String strgun1 = decimalFormat.format(ay1);
                    String strgun2 = decimalFormat.format(ay2);
                    String strgun3 = decimalFormat.format(ay3);
                    aylikUretimtxt.setText(strgun1 + " $");
                    aylikEnerjitxt.setText(strgun2 + " MWh");
                    aylikYieldtxt.setText(strgun3 + " kWh/kWp");
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Shares the endpoint with graphdatayear and reads the yearly totals. As with the other
     * summaries, a missing or non-numeric field leaves all three texts unchanged, because parsing
     * stops at the first failure.
     */
    public void GetYearlyProduction(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetPRChartYearly/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reader = new JSONObject(response);
                    yillikUretim = reader.getString("totalParaYillik");
                    yillikEnerji = reader.getString("totalEnerjiYillik");
                    yillikYield = reader.getString("totalYield");
                    Float ay1 = Float.parseFloat(yillikUretim);
                    Float ay2 = Float.parseFloat(yillikEnerji);
                    Float ay3 = Float.parseFloat(yillikYield);
                    DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
                    String strgun1 = decimalFormat.format(ay1);
                    String strgun2 = decimalFormat.format(ay2);
                    String strgun3 = decimalFormat.format(ay3);
                    yillikUretimtxt.setText(strgun1 + " $");
                    yillikEnerjitxt.setText(strgun2 + " MWh");
                    yillikYieldtxt.setText(strgun3 + " kWh/kWp");
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Uses the same fixed reqDate string as GetTotalPR and graphdatatoplam. The lifetime figures
     * therefore change only when the station id changes.
     */
    public void GetTotalProduction(final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/TotalEnerjiChart/?reqDate=" + "01.2018" + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reader = new JSONObject(response);
                    ToplamUretim = reader.getString("totalParaGenel");
                    ToplamEnerji = reader.getString("totalEnerjiGenel");
                    ToplamYield = reader.getString("specificYield");
                    Float ay1 = Float.parseFloat(ToplamUretim);
                    Float ay2 = Float.parseFloat(ToplamEnerji);
                    Float ay3 = Float.parseFloat(ToplamYield);
                    DecimalFormat decimalFormat = new DecimalFormat("###,###.###");
                    String strgun1 = decimalFormat.format(ay1);
                    String strgun2 = decimalFormat.format(ay2);
                    String strgun3 = decimalFormat.format(ay3);
                    ToplamUretimtxt.setText(strgun1 + " $");
                    ToplamEnerjitxt.setText(strgun2 + " MWh");
                    ToplamYieldtxt.setText(strgun3 + " kWh/kWp");
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Rebuilds lineChart from the day's listOzet array with three series: energy as a filled green
     * line, max in red and irradiation in blue on the right axis. Label and value lists are
     * appended to, so callers must have emptied them. The entry lists are cleared here, and the
     * data set list must also be cleared by the caller.
     */
    public void graphdata(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetLineChartSimple/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Refreshes the chart before parsing. The visible clearing is done by the callers'
                // clearValues, and the new data is set further down.
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
                try {
                    JSONObject reader = new JSONObject(response);
                    checkirradiation = reader.getString("irradiationScale");
                    JSONArray response1 = reader.getJSONArray("listOzet");
                    int sonuc = response1.length();
                    // Only the entry lists are reset here. The value lists are not, so after a
                    // skipped clear in a caller the entries would again be built from every value
                    // collected so far.
                    yAxes.clear();
                    yAxes2.clear();
                    yAxes3.clear();
                    for (int i = 0; i < sonuc; i++) {
                        JSONObject obj = response1.getJSONObject(i);
                        enerji = obj.getString("gunlukUretim");
                        tarih = obj.getString("tarih");
                        maxenerji = obj.getString("max");
                        isinim = obj.getString("isinim");
                        // A text "null" for energy or irradiation is charted as 0, so the series
                        // stay aligned with the labels. max is parsed without that check, so a
                        // null there throws NumberFormatException, stops the loop and leaves the
                        // chart without data.
                        if (!"null".equals(enerji)) {
                            enerjiler.add(Float.parseFloat(enerji));
                        } else {
                            enerjiler.add(0f);
                        }
                        if (!"null".equals(isinim)) {
                            isinimlar.add(Float.parseFloat(isinim));
                        } else {
                            isinimlar.add(0f);
                        }
                        max.add(Float.parseFloat(maxenerji));
                        tarihler.add(tarih);
                    }
                    String[] labela;
                    labela = new String[tarihler.size()];
                    for (int i = 0; i < tarihler.size(); i++) {
                        labela[i] = tarihler.get(i);
                    }
                    // In this charting API an Entry takes the value first and the x index second.
                    // Index i ties each point to labela[i] and to the same position in the
                    // marker's lists.
                    for (int i = 0; i < enerjiler.size(); i++) {
                        yAxes.add(new Entry(enerjiler.get(i), i));
                    }
                    for (int i = 0; i < max.size(); i++) {
                        yAxes2.add(new Entry(max.get(i), i));
                    }
                    for (int i = 0; i < isinimlar.size(); i++) {
                        yAxes3.add(new Entry(isinimlar.get(i), i));
                    }
                    lineDataSet = new LineDataSet(yAxes, getResources().getString(R.string.gunluklabelac));
                    lineDataSet2 = new LineDataSet(yAxes2, getResources().getString(R.string.maxlabel));
                    lineDataSet3 = new LineDataSet(yAxes3, getResources().getString(R.string.isinimgunluk));
                    // Irradiation is plotted against the right axis so its scale does not squash
                    // or stretch the energy lines on the left.
                    lineDataSet3.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    lineDataSet.setDrawCircles(false);
                    lineDataSet.setDrawFilled(true);
                    lineDataSet.setFillColor(Color.rgb(44, 181, 10));
                    lineDataSet.setColor(Color.rgb(44, 181, 10));
                    lineDataSet.setLineWidth(1.7f);
                    lineDataSet.setDrawValues(false);
                    lineDataSet2.setDrawCircles(false);
                    lineDataSet2.setColor(Color.RED);
                    lineDataSet2.setLineWidth(2f);
                    lineDataSet2.setDrawValues(false);
                    lineDataSet3.setDrawCircles(false);
                    lineDataSet3.setColor(Color.rgb(12, 12, 211));
                    lineDataSet3.setLineWidth(1.7f);
                    lineDataSet3.setDrawValues(false);
                    lineDataSets.add(lineDataSet);
                    lineDataSets.add(lineDataSet2);
                    lineDataSets.add(lineDataSet3);
                    // When irradiationScale is a real value, for example "1200", the right axis
                    // tops out at 1200. When it is empty or the text "null", the axis uses the
                    // highest irradiation point in this response instead.
                    if (checkirradiation != null && !checkirradiation.isEmpty() && !checkirradiation.equals("null")) {
                        lineChart.getAxisRight().setAxisMaxValue(Float.parseFloat(checkirradiation));
                    } else {
                        lineChart.getAxisRight().setAxisMaxValue(lineDataSet3.getYMax());
                    }
                    // The label array gives the x-axis text for each index. Both the data sets and
                    // the marker use the same index order.
                    LineData data = new LineData(labela, lineDataSets);
                    lineChart.setData(data);
                    lineChart.notifyDataSetChanged();
                    lineChart.invalidate();
                    lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    // shownDay is only set by onDaySelect, so on the first load it is still null.
                    lineChart.setDescription(shownDay);
                    lineChart.setBackgroundColor(Color.WHITE);
                    lineChart.animateXY(1500, 1500);
                    lineChart.getLegend().setEnabled(true);
                    // Both axes start at zero, so low values are not magnified by an automatically
                    // raised minimum.
                    lineChart.getAxisLeft().setAxisMinValue(0f);
                    lineChart.getAxisRight().setAxisMinValue(0f);
                    lineChart.setBackgroundColor(Color.rgb(238, 238, 238));
                    lineChart.setNoDataTextDescription("");
                    lineChart.setNoDataText("");
                    lineChart.fitScreen();
                    lineChart.setTouchEnabled(true);
                    // The marker receives the labels and the same value lists the chart was built
                    // from. Its shown values depend on those lists keeping their order until the
                    // next rebuild.
                    ArrayList<String> xx = new ArrayList<>(Arrays.asList(labela));
                    CustomMarkerView customMarkerView = new CustomMarkerView(getApplicationContext(),
                            R.layout.activity_custom_marker_view, xx, enerjiler, isinimlar, max);
                    lineChart.setMarkerView(customMarkerView);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);

                return headers;
            }
        };

        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);

    }

    /**
     * Same request and parsing as graphdata, without irradiation, building lineChart9 from energy
     * and max only. Its lists ending in 9 are separate from graphdata's, so the two charts can be
     * rebuilt independently from the same response.
     */
    public void graphdata2(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetLineChartSimple/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                lineChart9.notifyDataSetChanged();
                lineChart9.invalidate();
                try {
                    JSONObject reader = new JSONObject(response);
                    JSONArray response1 = reader.getJSONArray("listOzet");
                    int sonuc = response1.length();
                    yAxes9.clear();
                    yAxes29.clear();
                    for (int i = 0; i < sonuc; i++) {
                        JSONObject obj = response1.getJSONObject(i);
                        enerji9 = obj.getString("gunlukUretim");
                        tarih9 = obj.getString("tarih");
                        maxenerji9 = obj.getString("max");
                        // Energy text "null" becomes 0. max has no such check, so a null there
                        // aborts the rebuild through the caught NumberFormatException.
                        if (!"null".equals(enerji9)) {
                            enerjiler9.add(Float.parseFloat(enerji9));
                        } else {
                            enerjiler9.add(0f);
                        }
                        max9.add(Float.parseFloat(maxenerji9));
                        tarihler9.add(tarih9);
                    }
                    String[] labela;
                    labela = new String[tarihler9.size()];
                    for (int i = 0; i < tarihler9.size(); i++) {
                        labela[i] = tarihler9.get(i);
                    }
                    for (int i = 0; i < enerjiler9.size(); i++) {
                        yAxes9.add(new Entry(enerjiler9.get(i), i));
                    }
                    for (int i = 0; i < max9.size(); i++) {
                        yAxes29.add(new Entry(max9.get(i), i));
                    }
                    lineDataSet9 = new LineDataSet(yAxes9, getResources().getString(R.string.gunluklabelac));
                    lineDataSet29 = new LineDataSet(yAxes29, getResources().getString(R.string.maxlabel));
                    lineDataSet9.setDrawCircles(false);
                    lineDataSet9.setDrawFilled(true);
                    lineDataSet9.setFillColor(Color.rgb(44, 181, 10));
                    lineDataSet9.setColor(Color.rgb(44, 181, 10));
                    lineDataSet9.setLineWidth(1.7f);
                    lineDataSet9.setDrawValues(false);
                    lineDataSet29.setDrawCircles(false);
                    lineDataSet29.setColor(Color.RED);
                    lineDataSet29.setLineWidth(2f);
                    lineDataSet29.setDrawValues(false);
                    // Appended to lineDataSets9, which the calendar and station handlers clear
                    // before calling. Without that, each refetch would add another pair of lines.
                    lineDataSets9.add(lineDataSet9);
                    lineDataSets9.add(lineDataSet29);
                    LineData data = new LineData(labela, lineDataSets9);
                    lineChart9.setData(data);
                    lineChart9.notifyDataSetChanged();
                    lineChart9.invalidate();
                    lineChart9.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    lineChart9.setDescription(shownDay);
                    lineChart9.setBackgroundColor(Color.WHITE);
                    lineChart9.animateXY(1500, 1500);
                    lineChart9.getLegend().setEnabled(true);
                    lineChart9.getAxisLeft().setAxisMinValue(0f);
                    lineChart9.getAxisRight().setAxisMinValue(0f);
                    lineChart9.setBackgroundColor(Color.rgb(238, 238, 238));
                    lineChart9.setNoDataTextDescription("");
                    lineChart9.setNoDataText("");
                    lineChart9.fitScreen();
                    lineChart9.setTouchEnabled(true);
                    ArrayList<String> xx = new ArrayList<>(Arrays.asList(labela));
                    CustomMarkerView2 customMarkerView2 = new CustomMarkerView2(getApplicationContext(),
                            R.layout.activity_custom_marker_view, xx, enerjiler9, max9);
                    lineChart9.setMarkerView(customMarkerView2);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Rebuilds chart22 from the month's listPR array as energy bars only, with the target drawn as
     * a limit line. chart22 is emptied with clear as soon as the response arrives, so a parse
     * failure leaves it blank.
     */
    public void graphdatamonth2(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetPRChartSimple/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest2 = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                chart22.notifyDataSetChanged();
                chart22.invalidate();
                chart22.clear();
                try {
                    JSONObject reader = new JSONObject(response);
                    JSONArray response1 = reader.getJSONArray("listPR");
                    int sonuc = response1.length();
                    xAxes22.clear();
                    xAxes44.clear();
                    for (int i = 0; i < sonuc; i++) {
                        JSONObject obj = response1.getJSONObject(i);
                        enerjiay22 = obj.getString("enerji");
                        tarihAy22 = obj.getString("day");
                        maxenerjiay22 = obj.getString("hedef");
                        // enerji is parsed without a null check, unlike in the daily parsers, so a
                        // text "null" aborts the rebuild. hedef is only stored, and only the last
                        // item's value is used below.
                        enerjileray22.add(Float.parseFloat(enerjiay22));
                        tarihlerAy22.add(tarihAy22);
                    }
                    String[] labela;
                    // The array is sized from enerjileray22 but filled from tarihlerAy22. Both
                    // grow by one per item, so their sizes match as long as callers clear them
                    // together.
                    labela = new String[enerjileray22.size()];
                    for (int i = 0; i < tarihlerAy22.size(); i++) {
                        labela[i] = tarihlerAy22.get(i);
                    }
                    for (int i = 0; i < enerjileray22.size(); i++) {
                        xAxes22.add(new BarEntry((enerjileray22.get(i)), i));
                    }
                    chart22.notifyDataSetChanged();
                    chart22.invalidate();
                    BarDataSet barDataSet12 = new BarDataSet(xAxes22, getResources().getString(R.string.uretimlabel));
                    barDataSet12.setColor(Color.rgb(44, 181, 10));
                    // maxenerjiay22 is a field, so it is null only if no response has yet
                    // delivered any item. In that case the line sits at 0. With a last hedef of
                    // "250", the red line is drawn at 250. A text "null" there throws and is
                    // caught.
                    if (maxenerjiay22 != null) {
                        limitLineaylik = new LimitLine((Float.parseFloat(maxenerjiay22)), getResources().getString(R.string.hedeflabel));
                        limitLineaylik.setLineColor(Color.RED);
                        limitLineaylik.setLineWidth(2f);
                        limitLineaylik.setTextColor(Color.BLACK);
                        limitLineaylik.setTextSize(12f);
                    } else {
                        limitLineaylik = new LimitLine(0f, getResources().getString(R.string.hedeflabel));
                        limitLineaylik.setLineColor(Color.RED);
                        limitLineaylik.setLineWidth(2f);
                        limitLineaylik.setTextColor(Color.BLACK);
                        limitLineaylik.setTextSize(12f);
                    }
                    barDataSets22.add(barDataSet12);
                    BarData theData = new BarData(labela, barDataSets22);
                    chart22.setData(theData);
                    chart22.notifyDataSetChanged();
                    chart22.invalidate();
                    chart22.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    chart22.setDescription(shownMonth);
                    chart22.setBackgroundColor(Color.WHITE);
                    chart22.getAxisLeft().setAxisMinValue(0f);
                    chart22.getAxisRight().setAxisMinValue(0f);
                    chart22.animateXY(1500, 1500);
                    chart22.getLegend().setEnabled(true);
                    chart22.setBackgroundColor(Color.rgb(238, 238, 238));
                    chart22.setNoDataTextDescription("");
                    chart22.setNoDataText("");
                    chart22.fitScreen();
                    chart22.setTouchEnabled(true);
                    // The line is added, not replaced, which is why the month picker and station
                    // dialog clear the axis limit lines first.
                    chart22.getAxisLeft().addLimitLine(limitLineaylik);
                    ArrayList<String> xx = new ArrayList<>(Arrays.asList(labela));
                    CustomMarkerView8 customMarkerView8 = new CustomMarkerView8(getApplicationContext(),
                            R.layout.activity_custom_marker_view, xx, enerjileray22);
                    chart22.setMarkerView(customMarkerView8);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest2);

    }

    /**
     * Rebuilds chart from the same month response with two bar sets. Energy is green on the left
     * axis and average irradiation is blue on the right, and the last item's hedef is drawn as the
     * target line. The marker also receives the raw hedef string.
     */
    public void graphdatamonth(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetPRChartSimple/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                chart.notifyDataSetChanged();
                chart.invalidate();
                chart.clear();
                try {
                    JSONObject reader = new JSONObject(response);
                    JSONArray response1 = reader.getJSONArray("listPR");
                    int sonuc = response1.length();
                    xAxes2.clear();
                    xAxes4.clear();
                    for (int i = 0; i < sonuc; i++) {
                        JSONObject obj = response1.getJSONObject(i);
                        enerjiay = obj.getString("enerji");
                        tarihAy = obj.getString("day");
                        maxenerjiay = obj.getString("hedef");
                        isinimay = obj.getString("isinimOrtalama");
                        // Irradiation text "null" becomes 0, but energy is parsed directly, so a
                        // null energy value stops the loop and the chart stays cleared.
                        enerjileray.add(Float.parseFloat(enerjiay));
                        tarihlerAy.add(tarihAy);
                        if (!"null".equals(isinimay)) {
                            isinimlaray.add(Float.parseFloat(isinimay));
                        } else {
                            isinimlaray.add(0f);
                        }
                    }
                    String[] labela;
                    // Sized from isinimlaray and filled from tarihlerAy, which always grow
                    // together in the loop above.
                    labela = new String[isinimlaray.size()];
                    for (int i = 0; i < tarihlerAy.size(); i++) {
                        labela[i] = tarihlerAy.get(i);
                    }
                    for (int i = 0; i < enerjileray.size(); i++) {
                        xAxes2.add(new BarEntry((enerjileray.get(i)), i));
                    }
                    for (int i = 0; i < isinimlaray.size(); i++) {
                        xAxes4.add(new BarEntry((isinimlaray.get(i)), i));
                    }

                    chart.notifyDataSetChanged();
                    chart.invalidate();
                    BarDataSet barDataSet1 = new BarDataSet(xAxes2, getResources().getString(R.string.uretimlabel));
                    BarDataSet barDataSet2 = new BarDataSet(xAxes4, getResources().getString(R.string.isinimlabel2));
                    barDataSet1.setColor(Color.rgb(44, 181, 10));
                    if (maxenerjiay != null) {
                        limitLinegunluk = new LimitLine(Float.parseFloat(maxenerjiay), getResources().getString(R.string.hedeflabel));
                        limitLinegunluk.setLineColor(Color.RED);
                        limitLinegunluk.setLineWidth(2f);
                        limitLinegunluk.setTextColor(Color.BLACK);
                        limitLinegunluk.setTextSize(12f);
                    } else {
                        limitLinegunluk = new LimitLine(0f, getResources().getString(R.string.hedeflabel));
                        limitLinegunluk.setLineColor(Color.RED);
                        limitLinegunluk.setLineWidth(2f);
                        limitLinegunluk.setTextColor(Color.BLACK);
                        limitLinegunluk.setTextSize(12f);
                    }
                    barDataSet2.setColor(Color.rgb(12, 12, 211));
                    barDataSets.add(barDataSet1);
                    barDataSets.add(barDataSet2);
                    // Putting irradiation on the right axis keeps its bars on their own scale next
                    // to the energy bars for the same day index.
                    barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    barDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    BarData theData = new BarData(labela, barDataSets);
                    chart.setData(theData);
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                    chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    chart.setDescription(shownMonth);
                    chart.setBackgroundColor(Color.WHITE);
                    chart.getAxisLeft().setAxisMinValue(0f);
                    chart.getAxisRight().setAxisMinValue(0f);
                    chart.animateXY(1500, 1500);
                    chart.getLegend().setEnabled(true);
                    chart.setBackgroundColor(Color.rgb(238, 238, 238));
                    chart.setNoDataTextDescription("");
                    chart.setNoDataText("");
                    chart.fitScreen();
                    chart.setTouchEnabled(true);
                    chart.getAxisLeft().addLimitLine(limitLinegunluk);
                    ArrayList<String> xx = new ArrayList<>(Arrays.asList(labela));
                    CustomMarkerView7 customMarkerView7 = new CustomMarkerView7(getApplicationContext(),
                            R.layout.activity_custom_marker_view, xx, enerjileray,
                            isinimlaray, maxenerjiay);
                    chart.setMarkerView(customMarkerView7);


                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Rebuilds chart2 from the listPRYillik array with one energy bar and one target bar per month
     * index. Nothing is cleared here, so the year picker and station dialog must empty the lists,
     * entries and data sets first. Both enerji and hedef are parsed directly, so a text "null" in
     * either aborts the rebuild.
     */
    public void graphdatayear(final String reqDate, final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/GetPRChartYearly/?reqDate=" + reqDate + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reader = new JSONObject(response);
                    JSONArray response1 = reader.getJSONArray("listPRYillik");
                    int sonuc = response1.length();
                    for (int i = 0; i < sonuc; i++) {
                        JSONObject obj = response1.getJSONObject(i);
                        enerjiyil = obj.getString("enerji");
                        tarihyil = obj.getString("month");
                        hedefyil = obj.getString("hedef");
                        tarihlerYil.add(tarihyil);
                        enerjileryil.add(Float.parseFloat(enerjiyil));
                        hedefleryil.add(Float.parseFloat(hedefyil));
                    }
                    String[] labela;
                    labela = new String[tarihlerYil.size()];
                    for (int i = 0; i < tarihlerYil.size(); i++) {
                        labela[i] = tarihlerYil.get(i);
                    }
                    for (int i = 0; i < enerjileryil.size(); i++) {
                        xAxes5.add(new BarEntry((enerjileryil.get(i)), i));
                    }
                    // Loops over enerjileryil's size to read hedefleryil. This is valid because
                    // both lists receive one value per item in the loop above.
                    for (int i = 0; i < enerjileryil.size(); i++) {
                        xAxes8.add(new BarEntry((hedefleryil.get(i)), i));
                    }
                    BarDataSet barDataSet12 = new BarDataSet(xAxes5, getResources().getString(R.string.uretimlabel));
                    BarDataSet barDataSet22 = new BarDataSet(xAxes8, getResources().getString(R.string.hedeflabel));
                    barDataSet12.setColor(Color.rgb(44, 181, 10));
                    barDataSet22.setColor(Color.rgb(247, 165, 42));
                    // Two sets in one BarData are drawn as grouped bars at each month index, with
                    // energy in green and target in orange.
                    barDataSets2.add(barDataSet12);
                    barDataSets2.add(barDataSet22);
                    BarData theData = new BarData(labela, barDataSets2);
                    chart2.setData(theData);
                    chart2.notifyDataSetChanged();
                    chart2.invalidate();
                    chart2.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    chart2.getAxisLeft().setAxisMinValue(0f);
                    chart2.getAxisRight().setAxisMinValue(0f);
                    chart2.setDescription(shownDay);
                    chart2.setBackgroundColor(Color.WHITE);
                    chart2.animateXY(1500, 1500);
                    chart2.getLegend().setEnabled(true);
                    chart2.setBackgroundColor(Color.rgb(238, 238, 238));
                    chart2.setTouchEnabled(true);
                    chart2.fitScreen();
                    ArrayList<String> xx = new ArrayList<>(Arrays.asList(labela));
                    CustomMarkerView5 customMarkerView5 = new CustomMarkerView5(getApplicationContext(),
                            R.layout.activity_custom_marker_view, xx, enerjileryil,
                            hedefleryil);
                    chart2.setMarkerView(customMarkerView5);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Rebuilds chart3 from the lifetime listPR array, one bar per year label, using the fixed
     * reqDate shared with the total requests. Its lists are cleared only by the station dialog,
     * which is the only handler that re-queues this request.
     */
    public void graphdatatoplam(final String stationId) {
        String URL = "https://www.energy-data.example:9811/Values/TotalEnerjiChart/?reqDate=" + "01.2018" + "&stationId=" + stationId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reader = new JSONObject(response);
                    JSONArray response1 = reader.getJSONArray("listPR");
                    int sonuc = response1.length();
                    for (int i = 0; i < sonuc; i++) {
                        JSONObject obj = response1.getJSONObject(i);
                        enerjitoplam = obj.getString("enerji");
                        tarihtoplam = obj.getString("year");
                        tarihlerToplam.add(tarihtoplam);
                        enerjilerToplam.add(Float.parseFloat(enerjitoplam));
                    }
                    String[] labela;
                    labela = new String[tarihlerToplam.size()];
                    for (int i = 0; i < tarihlerToplam.size(); i++) {
                        labela[i] = tarihlerToplam.get(i);
                    }
                    for (int i = 0; i < enerjilerToplam.size(); i++) {
                        xAxes6.add(new BarEntry((enerjilerToplam.get(i)), i));
                    }
                    BarDataSet barDataSet3 = new BarDataSet(xAxes6, getResources().getString(R.string.uretimlabel));
                    barDataSet3.setColor(Color.rgb(44, 181, 10));
                    barDataSets3.add(barDataSet3);
                    chart3.setData(new BarData(labela, barDataSets3));
                    chart3.notifyDataSetChanged();
                    chart3.invalidate();
                    chart3.getAxisLeft().setAxisMinValue(0f);
                    chart3.getAxisRight().setAxisMinValue(0f);
                    chart3.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    chart3.setDescription(shownDay);
                    chart3.setBackgroundColor(Color.WHITE);
                    chart3.animateXY(1500, 1500);
                    chart3.getLegend().setEnabled(true);
                    chart3.setBackgroundColor(Color.rgb(238, 238, 238));
                    chart3.setTouchEnabled(true);
                    ArrayList<String> xx = new ArrayList<>(Arrays.asList(labela));
                    CustomMarkerView10 customMarkerView10 = new CustomMarkerView10(getApplicationContext(),
                            R.layout.activity_custom_marker_view, xx, enerjilerToplam);
                    chart3.setMarkerView(customMarkerView10);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }


    /**
     * Loads the company's stations into three parallel lists: names, ids and roof flags. The lists
     * are cleared immediately, and each station appends one entry to all three when the response
     * arrives. The local stationid inside the loop is separate from the field of the same name,
     * which this method leaves unchanged. A JSONException partway through keeps the stations read
     * before it.
     */
    public void getStationNameId() {
        final GlobalValues globalValues = (GlobalValues) getApplication();
        String companyid = globalValues.getCompanyID();
        globalValues.getIstasyonidlist().clear();
        getstatnames.clear();
        globalValues.getIsRoofList().clear();
        final String URL = "https://www.energy-data.example:9811/Values/getcompanystationbyId?companyId=" + companyid;
        StringRequest stringRequest2 = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray response1 = new JSONArray(response);
                    int sonuc = response1.length();
                    for (int i = 0; i < sonuc; i++) {
                        JSONObject obj = response1.getJSONObject(i);
                        String stationid = obj.getString("stationId");
                        String statname = obj.getString("stationName");
                        getstatnames.add(statname);
                        globalValues.getIstasyonidlist().add(stationid);
                        globalValues.getIsRoofList().add(obj.getString("isRoof"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest2);
    }

    /**
     * The response body is compared as text. Only exactly "1" hides the four money fields, and any
     * other body or an error leaves them visible. INVISIBLE keeps their space in the layout so the
     * other figures do not shift.
     */
    public void ShowMoney() {
        String URL = "https://www.energy-data.example:9811/Values/ShowMoney";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.equals("1")) {
                        gunlukUretimtxt.setVisibility(View.INVISIBLE);
                        aylikUretimtxt.setVisibility(View.INVISIBLE);
                        yillikUretimtxt.setVisibility(View.INVISIBLE);
                        ToplamUretimtxt.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final String apikey = "Bearer " + ((GlobalValues) getApplication()).getAccess_Token();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", apikey);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }
}
