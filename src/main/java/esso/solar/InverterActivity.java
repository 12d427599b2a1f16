/*
 * Shows, for one station and one day, a line chart of a chosen measurement for each selected
 * inverter. The flow is onCreate, then getInvIDs, which loads the inverter list for the date, then
 * getInverter, which loads chart rows for the ids in filterID, then setChart, which draws them.
 * getInverter fills several parallel lists that setChart reads by a shared row index. filterID and
 * selectedType keep their values across dialogs and date changes, so a redraw or reload reuses the
 * last choices. Station id, date and access token come from the GlobalValues application object.
 */
package esso.solar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InverterActivity extends AppCompatActivity {
    /**
     * Holds the "tarih" string of the row currently being parsed in getInverter. It is only
     * scratch space before the value is appended to saatler.
     */
    String saat;
    private ProgressDialog pDialog;
    String invIds,getDate,invNames;
    String inv_url;
    /**
     * Per-row scratch values. They are boxed Doubles so that a JSON null can be kept as Java null
     * until it is replaced by 0.0.
     */
    Double akim_AC,akim_DC,guc_AC,guc_DC,gerilim_AC,gerilim_DC;
    Integer inv_id;
    /**
     * inverterids, the six measurement lists and saatler are filled in step, so index a in each
     * refers to the same response row. setChart relies on this alignment.
     */
    ArrayList<Integer> inverterids;
    ArrayList<Double> akimac,akimdc,gucac,gucdc,gerilimac,gerilimdc;
    ArrayList<String> saatler;
    /**
     * inverterID and inverterName are parallel lists built from the inventory response. filterID
     * holds the ids the user ticked, and each one is sent as a repeated invIds query parameter.
     */
    ArrayList<Integer> inverterID,filterID;
    ArrayList<String> inverterName;
    /**
     * Rebuilt for each inverter inside setChart. Only the list for the selected measurement is
     * used in a given draw.
     */
    ArrayList<Entry> gucac_entry,gucdc_entry,akimac_entry,akimdc_entry,gerilimac_entry,gerilimdc_entry;
    ArrayList<ILineDataSet> linedataset = new ArrayList<>();
    LineChart lineChart;
    /**
     * Date string in day.month.year form, built from the calendar selection with the month value
     * shifted up by one.
     */
    String shownDay;
    /**
     * Index into the type dialog's items array and into setChart's switch. The default of 2
     * matches the initial "Güç AC" button label.
     */
    int selectedType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inverter);

        // Every list is created before any listener or request can touch it, so callbacks never
        // see null lists.
        inverterID = new ArrayList<>();
        inverterids = new ArrayList<>();
        filterID = new ArrayList<>();
        gucac = new ArrayList<>();
        gucdc = new ArrayList<>();
        akimac = new ArrayList<>();
        akimdc = new ArrayList<>();
        gerilimac = new ArrayList<>();
        gerilimdc = new ArrayList<>();
        saatler = new ArrayList<>();
        inverterName = new ArrayList<>();
        gucac_entry = new ArrayList<>();
        gucdc_entry = new ArrayList<>();
        akimac_entry = new ArrayList<>();
        akimdc_entry = new ArrayList<>();
        gerilimac_entry = new ArrayList<>();
        gerilimdc_entry = new ArrayList<>();

        final Button button = findViewById(R.id.invChange);
        final Button typeselect = findViewById(R.id.typeselect);

        button.setText("Inverters");
        typeselect.setText("Güç AC");

        // Application-wide state used here: stationId, the daily date, the access token and the
        // isGes flag.
        final GlobalValues globalValues = (GlobalValues) getApplication();
        fab = findViewById(R.id.menubutton);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup is anchored to the floating menu button.
                final PopupMenu popupMenu = new PopupMenu(getApplicationContext(), fab);

                // Force the popup menu to show icons through its hidden helper
                try {
                    // The field is located by the name "mPopup". Any failure, such as a missing
                    // field or method, is caught below, and the menu then simply shows without
                    // icons.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
                            // Resolves the helper's runtime class so that setForceShowIcon is
                            // looked up on the concrete type.
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.menu_fab,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each item starts another screen. The inverter item starts a fresh
                        // instance of this same activity. Unknown ids return false so the menu
                        // does not treat the click as handled.
                        switch (menuItem.getItemId()){
                            case R.id.detay:
                                startActivity(new Intent(getApplicationContext(),StationDetail.class));
                                return true;
                            case R.id.inverter:
                                startActivity(new Intent(getApplicationContext(),InverterActivity.class));
                                return true;
                            case R.id.prgraph:
                                startActivity(new Intent(getApplicationContext(),Performance.class));
                                return true;
                            case R.id.statinfo:
                                // The station-info entry opens a different screen depending on the
                                // global isGes flag.
                                if(globalValues.isGes){
                                    startActivity(new Intent(getApplicationContext(),RoofActivity.class));
                                }else {
                                    startActivity(new Intent(getApplicationContext(), ModeActivity.class));
                                }
                                return true;
                            case R.id.alarms:
                                startActivity(new Intent(getApplicationContext(),Alarms.class));
                                return true;
                            case R.id.gruplar:
                                startActivity(new Intent(getApplicationContext(),CompanyActivity.class));
                                return true;
                            case R.id.meteoroloji:
                                startActivity(new Intent(getApplicationContext(),MeteorologyActivity.class));
                                return true;
                            case R.id.invperf:
                                startActivity(new Intent(getApplicationContext(),InvPerformance.class));
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        typeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(InverterActivity.this);
                builder.setTitle("Types");

                // The order of these labels must match the switch cases in setChart: for example,
                // index 2 "Güç AC" draws gucac and index 5 "Gerilim DC" draws gerilimdc.
                final String[] items = {"Akım AC","Akım DC","Güç AC","Güç DC","Gerilim AC","Gerilim DC"};
                builder.setSingleChoiceItems(items, selectedType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Choosing a type only redraws from the lists already loaded. No request
                        // is made.
                        selectedType = i;
                        typeselect.setText(items[i]);
                        dialogInterface.dismiss();
                        setChart();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(InverterActivity.this);
                builder.setTitle("Inverters");

                // Both arrays follow the order of inverterID, so the i-th checkbox stands for
                // inverterID.get(i).
                String[] itemCharSequence  = inverterName.toArray(new String[inverterName.size()]);
                boolean[] checked = new  boolean[inverterID.size()];

                for(int i =0; i<itemCharSequence.length;i++){
                    // Boxes are pre-ticked from filterID, so earlier selections persist each time
                    // the dialog opens and after a date change.
                    if(filterID.contains(inverterID.get(i))){
                        checked[i] = true;
                    }else{
                        checked[i] = false;
                    }
                }

                builder.setMultiChoiceItems(itemCharSequence, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        // Toggles the id in filterID. Passing the Integer object selects
                        // List.remove(Object), so the id value is removed rather than the element
                        // at index i. These edits apply immediately, so closing the dialog without
                        // the send button keeps them without reloading.
                        if(filterID.contains(inverterID.get(i))){
                            filterID.remove(inverterID.get(i));
                        }else{
                            filterID.add(inverterID.get(i));
                        }
                    }
                });

                // Only this button sends a new chart request, using the current filterID.
                builder.setNegativeButton(R.string.gonder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        String stationId = globalValues.stationId;
                        // The date comes from GlobalValues, which the calendar listener updates.
                        // Each selected id is appended as its own parameter; for example, ids [3,
                        // 7] add "&invIds=3&invIds=7".
                        inv_url = "https://www.monitoring.example:9811/Values/GetInvChart/?reqDate="+globalValues.getGunluktarih()+"&stationId="+stationId;
                        for(int a=0;a<filterID.size();a++){
                            inv_url += "&invIds" + "=" +String.valueOf(filterID.get(a));
                        }
                        getInverter(inv_url);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        final CollapsibleCalendar collapsibleCalendar = findViewById(R.id.calendarView);
        lineChart = findViewById(R.id.linechart);

            collapsibleCalendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
                @Override
                public void onDaySelect() {
                    Day day = collapsibleCalendar.getSelectedDay();
                    // The new date is also stored globally so that getInvIDs' success path and the
                    // send button build their requests for this day.
                    shownDay = day.getDay()+"."+(day.getMonth()+1)+"."+day.getYear();
                    ((GlobalValues)InverterActivity.this.getApplication()).gunluktarih = shownDay;

                    // The old chart is cleared before the new day's inventory and chart rows
                    // arrive.
                    lineChart.notifyDataSetChanged();
                    lineChart.invalidate();
                    lineChart.clearValues();
                    // Reloads the inverter list for the chosen day. On success that chains into
                    // the chart request.
                    getInvIDs(shownDay);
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
                public void onWeekChange(int i) {

                }
            });

        // The first load uses whatever date is already stored in GlobalValues.
        getInvIDs(globalValues.gunluktarih);
    }

    /**
     * Assigned in onCreate before its click listener is set.
     */
    FloatingActionButton fab;

    /**
     * Shows a non-cancelable progress dialog and requests the station's inverter list for the
     * given date. On success it rebuilds inverterID and inverterName. If nothing is selected yet
     * it selects the first inverter, then builds the chart URL from filterID and calls
     * getInverter. On failure it only dismisses the dialog and logs.
     */
    public void getInvIDs(String tarih){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        GlobalValues globalValues = (GlobalValues) getApplication();
        String stationId = globalValues.stationId;
        String url = "https://www.monitoring.example:9811/Values/GetInventories/?reqDate="+tarih+"&stationId="+stationId;

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        pDialog.dismiss();
                        // Both parallel lists are cleared together so their indexes stay matched.
                        if(inverterID.size() >0) {
                            inverterID.clear();
                            inverterName.clear();
                        }
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // Both fields are read before anything is added. A JSONException
                            // therefore skips the whole row and leaves the two lists aligned.
                            JSONObject jsonobject = response.getJSONObject(i);
                            invIds = jsonobject.getString("id");
                            invNames = jsonobject.getString("name");

                            inverterID.add(Integer.parseInt(invIds));
                            inverterName.add(invNames);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                        // On the first load with no selection, the first inverter in the response
                        // is selected, so the chart opens with one line.
                        if(inverterID.size() > 0 ) {
                            if(filterID.isEmpty()){
                                filterID.add(inverterID.get(0));
                            }
                        }

                        GlobalValues globalValues = (GlobalValues) getApplication();
                        String stationId = globalValues.stationId;
                        // Builds the same URL shape as the send button, one invIds parameter per
                        // selected id.
                        inv_url = "https://www.monitoring.example:9811/Values/GetInvChart/?reqDate="+globalValues.gunluktarih+"&stationId="+stationId;
                        for(int a=0;a<filterID.size();a++){
                            inv_url += "&invIds" + "=" +String.valueOf(filterID.get(a));
                        }
                        getInverter(inv_url);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Error", "Unable to parse json array");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String accessToken = ((GlobalValues)InverterActivity.this.getApplication()).getAccess_Token();

                String bearerToken = "Bearer " + accessToken;

                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", bearerToken);

                return params;
            }
        };

        // Adding JsonArrayRequest to Request Queue
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(req);
    }

    /**
     * Requests chart rows for the URL, where each row is one reading of one inverter at one time.
     * It replaces every parallel list with a new one, appends each row's values in step, and then
     * calls setChart. On error it only dismisses the progress dialog and logs.
     */
    public void getInverter(String url){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        pDialog.dismiss();
                        // New lists are assigned rather than cleared, so a redraw always uses only
                        // this response's rows.
                        akimac = new ArrayList<>();
                        akimdc = new ArrayList<>();
                        gucac = new ArrayList<>();
                        gucdc = new ArrayList<>();
                        gerilimac = new ArrayList<>();
                        gerilimdc = new ArrayList<>();
                        saatler = new ArrayList<>();
                        inverterids = new ArrayList<>();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonobject = response.getJSONObject(i);
                                // All reads happen before any add. If a row lacks inv_Id or tarih,
                                // getInt or getString throws, the catch skips that row in every
                                // list, and the indexes stay aligned.
                                inv_id = jsonobject.getInt("inv_Id");
                                // A JSON null becomes Java null here and is turned into 0.0 below,
                                // so such a reading is plotted as zero rather than dropped.
                                akim_AC = jsonobject.isNull("akim_AC") ? null : jsonobject.getDouble("akim_AC");
                                akim_DC = jsonobject.isNull("akim_DC") ? null : jsonobject.getDouble("akim_DC");
                                guc_AC = jsonobject.isNull("guc_AC") ? null : jsonobject.getDouble("guc_AC");
                                guc_DC = jsonobject.isNull("guc_DC") ? null : jsonobject.getDouble("guc_DC");
                                gerilim_AC = jsonobject.isNull("gerilim_AC") ? null : jsonobject.getDouble("gerilim_AC");
                                gerilim_DC = jsonobject.isNull("gerilim_DC") ? null : jsonobject.getDouble("gerilim_DC");
                                saat = jsonobject.getString("tarih");

                                if(inv_id != null) {
                                    inverterids.add(inv_id);
                                }else{
                                    inverterids.add(0);
                                }
                                // Each list gets exactly one value per parsed row, with 0.0
                                // standing in for a null reading.
                                if(akim_AC != null) {
                                    akimac.add(akim_AC);
                                }else{
                                    akimac.add(0.0);
                                }
                                if(akim_DC != null) {
                                    akimdc.add(akim_DC);
                                }else{
                                    akimdc.add(0.0);
                                }
                                if(guc_AC != null) {
                                    gucac.add(guc_AC);
                                }else{
                                    gucac.add(0.0);
                                }
                                if(guc_DC != null) {
                                    gucdc.add(guc_DC);
                                }else{
                                    gucdc.add(0.0);
                                }
                                if(gerilim_AC != null) {
                                    gerilimac.add(gerilim_AC);
                                }else{
                                    gerilimac.add(0.0);
                                }
                                if(gerilim_DC != null) {
                                    gerilimdc.add(gerilim_DC);
                                }else{
                                    gerilimdc.add(0.0);
                                }
                                // The time string becomes this row's x-axis label in setChart.
                                saatler.add(saat);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Draws with the current selectedType once every row is parsed.
                        setChart();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Error", "Unable to parse json array");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String accessToken = ((GlobalValues)InverterActivity.this.getApplication()).getAccess_Token();

                String bearerToken = "Bearer " + accessToken;

                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", bearerToken);

                return params;
            }
        };

        // Adding JsonArrayRequest to Request Queue
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(req);
    }

    /**
     * Groups rows by inverter id and, for the selected measurement, builds one line per distinct
     * id. Each point's x index is the row's position a, and each line is labelled with that
     * inverter's name. For example, with inverterids [4, 4, 9] and gucac [1.0, 2.0, 3.0], id 4
     * gets points (1.0 at x0) and (2.0 at x1), and id 9 gets (3.0 at x2).
     */
    private  void setChart(){
        linedataset = new ArrayList<>();
        // One label per response row, so x index a lines up with the Entry x index a used below.
        String[] xaxis = new String[saatler.size()];

        for (int index = 0; index < saatler.size(); index++)
            xaxis[index] = saatler.get(index);

        LineDataSet set;

        // Distinct inverter ids. HashSet order is unspecified, so the order of lines and legend
        // entries follows the set, not the response.
        Set<Integer> unique = new HashSet<>(inverterids);

        // Cases follow the items array in the type dialog. AC current and both power types use the
        // right axis. DC current and both voltages use the left axis.
        switch(selectedType){
            case 0:
                for(int i = 0; i<unique.size();i++){
                    akimac_entry = new ArrayList<>();
                    for (int a = 0; a < akimac.size(); a++) {
                            // unique.toArray() is recomputed on each check, but the set does not
                            // change within this call, so index i names the same id throughout.
                            if(inverterids.get(a).equals(unique.toArray()[i])){
                                akimac_entry.add(new Entry(akimac.get(a).floatValue(),a));
                            }
                    }
                    // The legend label is the name at the position where this id sits in
                    // inverterID.
                    set = new LineDataSet(akimac_entry,inverterName.get(inverterID.indexOf(unique.toArray()[i])));
                    set.setDrawCircles(false);
                    // A new random colour is picked on every redraw, so line colours change when
                    // the type or date changes.
                    set.setColor(randomColor());
                    set.setLineWidth(2f);
                    set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    linedataset.add(set);
                }
                break;
            case 1:
                for(int i = 0; i<unique.size();i++){
                    akimdc_entry = new ArrayList<>();
                    for (int a = 0; a < akimdc.size(); a++) {
                        if(inverterids.get(a).equals(unique.toArray()[i])){
                        akimdc_entry.add(new Entry(akimdc.get(a).floatValue(),a));
                    }
                    }
                    set = new LineDataSet(akimdc_entry,inverterName.get(inverterID.indexOf(unique.toArray()[i])));
                    set.setDrawCircles(false);
                    set.setColor(randomColor());
                    set.setLineWidth(2f);
                    set.setAxisDependency(YAxis.AxisDependency.LEFT);
                    // Only the DC-current lines also get a fill colour, which is random as well.
                    set.setFillColor(randomColor());
                    linedataset.add(set);
                }
                break;
            case 3:
                for(int i = 0; i<unique.size();i++){
                    gucdc_entry = new ArrayList<>();
                    for (int a = 0; a < gucdc.size(); a++) {
                            if(inverterids.get(a).equals(unique.toArray()[i])){
                                gucdc_entry.add(new Entry(gucdc.get(a).floatValue(),a));
                            }
                    }
                    set = new LineDataSet(gucdc_entry, inverterName.get(inverterID.indexOf(unique.toArray()[i])));
                    set.setDrawCircles(false);
                    set.setColor(randomColor());
                    set.setLineWidth(2f);
                    set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    linedataset.add(set);
                }
                break;
            case 2:
                for(int i = 0; i<unique.size();i++){
                    gucac_entry = new ArrayList<>();
                    for (int a = 0; a < gucac.size(); a++) {
                            if(inverterids.get(a).equals(unique.toArray()[i])){
                                gucac_entry.add(new Entry(gucac.get(a).floatValue(),a));
                            }
                    }
                    set = new LineDataSet(gucac_entry, inverterName.get(inverterID.indexOf(unique.toArray()[i])));
                    set.setDrawCircles(false);
                    set.setColor(randomColor());
                    set.setLineWidth(2f);
                    set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    linedataset.add(set);
                }
                break;
            case 4:
                for(int i = 0; i<unique.size();i++){
                    gerilimac_entry = new ArrayList<>();
                    for (int a = 0; a < gerilimac.size(); a++) {
                            if(inverterids.get(a).equals(unique.toArray()[i])){
                                gerilimac_entry.add(new Entry(gerilimac.get(a).floatValue(),a));
                            }
                    }
                    set = new LineDataSet(gerilimac_entry, inverterName.get(inverterID.indexOf(unique.toArray()[i])));
                    set.setDrawCircles(false);
                    set.setColor(randomColor());
                    set.setLineWidth(2f);
                    set.setAxisDependency(YAxis.AxisDependency.LEFT);
                    linedataset.add(set);
                }
                break;
            case 5:
                for(int i = 0; i<unique.size();i++){
                    gerilimdc_entry = new ArrayList<>();
                    for (int a = 0; a < gerilimdc.size(); a++) {
                            if(inverterids.get(a).equals(unique.toArray()[i])){
                                gerilimdc_entry.add(new Entry(gerilimdc.get(a).floatValue(),a));
                            }
                    }
                    set = new LineDataSet(gerilimdc_entry, inverterName.get(inverterID.indexOf(unique.toArray()[i])));
                    set.setDrawCircles(false);
                    set.setColor(randomColor());
                    set.setLineWidth(2f);
                    set.setAxisDependency(YAxis.AxisDependency.LEFT);
                    linedataset.add(set);
                }
                break;
        }

        // Pairs the row-time labels with all lines built above.
        LineData linedata = new LineData(xaxis, linedataset);
        lineChart.setData(linedata);

        lineChart.notifyDataSetChanged();
        lineChart.invalidate();

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.animateXY(1500, 1500);
        lineChart.getLegend().setEnabled(true);
        lineChart.getLegend().setWordWrapEnabled(true);
        lineChart.fitScreen();
        // Both y axes start at zero, which matches null readings having been stored as 0.0.
        lineChart.getAxisLeft().setAxisMinValue(0);
        lineChart.getAxisRight().setAxisMinValue(0);
        // Replaces the white background set a few lines above.
        lineChart.setBackgroundColor(Color.rgb(238, 238, 238));
        lineChart.setNoDataTextDescription("");
        lineChart.setNoDataText("");
        lineChart.setDescription("");
        lineChart.setTouchEnabled(true);
    }

    /**
     * Creates a new Random on each call and returns an opaque colour with each channel in 0–255.
     */
    public static int randomColor() {
        Random rand = new Random();
        return Color.argb(255,rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
    }

}
