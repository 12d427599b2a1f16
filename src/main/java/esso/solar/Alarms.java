/*
 * Shows a station's alarms for one day as a list, fetched with a Volley JSON-array request that
 * carries a bearer token read from the shared GlobalValues application object. onCreate loads
 * today's alarms for the current station. Picking a day in the calendar or a station in the dialog
 * clears the rows and calls AlarmData again. AlarmData fills the parallel string lists and the
 * adapter's map list when the response arrives. A floating button opens a popup menu that starts
 * the app's other screens, choosing between two of them by the shared isGes flag.
 */
package esso.solar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shrikanthravi.collapsiblecalendarview.data.Day;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import esso.solar.GlobalValues.GlobalValues;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarms extends AppCompatActivity {

    /**
     * description, inv_name and full_date grow in step with arrayList22, one entry per alarm row,
     * and are cleared together with it before each reload.
     */
    ArrayList<String> description;
    ArrayList<String> inv_name;
    ArrayList<String> full_date;
    Button button2;
    FloatingActionButton fab;
    public ArrayList<String> getstatnames;
    private ProgressDialog pDialog;
    /**
     * arrayList22 is the same list object the adapter reads, so rows appended to it show up after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> arrayList22;
    SimpleAdapter simpleAdapter22;
    /**
     * hashMap55 refers to the row map most recently built in onResponse.
     */
    HashMap<String, String > hashMap55;
    /**
     * shownDay holds the date string of the last requested day, so a station change reloads that
     * day rather than today.
     */
    String shownDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);

        final GlobalValues globalValues = (GlobalValues) Alarms.this.getApplication();

        ListView listv55 = findViewById(R.id.listv55);

        this.description = new ArrayList<>();
        this.inv_name = new ArrayList<>();
        this.full_date = new ArrayList<>();

        // Setting both the divider and its height to nothing removes the lines between rows.
        listv55.setDivider(null);
        listv55.setDividerHeight(0);

        arrayList22 = new ArrayList<>();

        // The font is loaded once here and is applied to the station button and to the description
        // text of every row.
        final Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");

        // Keys and view ids pair by position: aciklamasi fills txt55, ismi fills txt255 and tarihi
        // fills txt355, matching the keys onResponse puts into each row map.
        String[] fromm = {"aciklamasi", "ismi", "tarihi"};
        int[] too = {R.id.txt55, R.id.txt255, R.id.txt355};
        simpleAdapter22 = new SimpleAdapter(Alarms.this, arrayList22, R.layout.item2_layout, fromm, too)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The parent binds the row's text first; the font is then set on every call
                // because recycled row views may come back without it.
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.txt55);

                textView.setTypeface(custom_font);

                return view;
            }
        };

        this.fab = findViewById(R.id.fab);
        this.fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                PopupMenu popup = new PopupMenu(getApplicationContext(), fab);
                try {
                    // Force the popup menu to show item icons via its hidden helper
                    Field[] field = popup.getClass().getDeclaredFields();
                    // The loop stops at the first field named mPopup. If any reflective step
                    // throws, the stack trace is printed and the menu is still inflated and shown,
                    // only without forced icons.
                    for (Field f : field) {
                        if ("mPopup".equals(f.getName())) {
                            f.setAccessible(true);
                            Object menuPopupHelper = f.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater inflate = popup.getMenuInflater();
                inflate.inflate(R.menu.menu_fab, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.detay:
                                startActivity(new Intent(Alarms.this.getApplicationContext(), StationDetail.class));
                                return true;
                            case R.id.statinfo:


                                // isGes comes from the shared values and is set from the station's
                                // roof flag when a station is picked.
                                if(globalValues.isGes)
                                {
                                    startActivity(new Intent(Alarms.this.getApplicationContext(), RoofActivity.class));
                                }else
                                {
                                    startActivity(new Intent(Alarms.this.getApplicationContext(), ModeActivity.class));
                                }
                                return true;
                            case R.id.prgraph:
                                startActivity(new Intent(Alarms.this.getApplicationContext(), Performance.class));
                                return true;
                            case R.id.invperf:
                                startActivity(new Intent(Alarms.this.getApplicationContext(), InvPerformance.class));
                                return true;
                            case R.id.inverter:
                                startActivity(new Intent(Alarms.this.getApplicationContext(), InverterActivity.class));
                                return true;
                            case R.id.alarms:
                                startActivity(new Intent(Alarms.this.getApplicationContext(), Alarms.class));
                                return true;
                            case R.id.meteoroloji:
                                startActivity(new Intent(Alarms.this.getApplicationContext(), MeteorologyActivity.class));
                                return true;
                            case R.id.gruplar:
                                startActivity(new Intent(Alarms.this.getApplicationContext(), CompanyActivity.class));
                                return true;

                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });

        listv55.setAdapter(simpleAdapter22);
        simpleAdapter22.notifyDataSetChanged();

        // Today's date is formatted as yyyy.MM.dd and used for the first load with the station id
        // already held in GlobalValues.
        Date cDate = new Date();
        String fDate = new SimpleDateFormat("yyyy.MM.dd").format(cDate);
        shownDay = fDate;
        String stationId= globalValues.getStationId();

        AlarmData(fDate,stationId);

        final CollapsibleCalendar collapsibleCalendarView = findViewById(R.id.calendarView);

        collapsibleCalendarView.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                Day day = collapsibleCalendarView.getSelectedDay();

                // getMonth is zero-based, hence the +1 both in the log line and in the date string
                // below.
                Log.i(getClass().getName(), "Selected Day: "
                        + day.getYear() + "/" + (day.getMonth() + 1) + "/" + day.getDay());

                // The string is built as day.month.year without zero padding, a different layout
                // from the one used for today's date.
                shownDay = day.getDay()+"."+(day.getMonth() + 1)+"."+ day.getYear();

                // The date goes through the shared values, and AlarmData receives whatever
                // getGunluktarih returns.
                globalValues.gunluktarih = shownDay;

                // onResponse only appends, so the old day's rows must be cleared first or they
                // would be mixed with the new ones.
                arrayList22.clear();
                inv_name.clear();
                description.clear();
                full_date.clear();
                listv55.invalidateViews();
                simpleAdapter22.notifyDataSetChanged();


                AlarmData(globalValues.getGunluktarih(),globalValues.getStationId());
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

        getstatnames = globalValues.getStationnames();

        button2 = findViewById(R.id.btn2);
        button2.setText(globalValues.getCurrentStationName());
        button2.setTypeface(custom_font);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(Alarms.this);
                alertdialogbuilder.setTitle(getResources().getString(R.string.select_station));
                alertdialogbuilder.setIcon(R.drawable.earth);

                // The names are copied into an array so that the index the dialog reports lines up
                // with the id and roof-flag lists read below.
                final String[] arrayim = getstatnames.toArray(new String[getstatnames.size()]);

                // Passing -1 leaves no item checked when the dialog opens.
                alertdialogbuilder.setSingleChoiceItems(arrayim, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // The picked index is used in getIstasyonidlist and getIsRoofList, so
                        // these lists must have the same order and length as the station names.
                        globalValues.stationId = globalValues.getIstasyonidlist().get(item);
                        globalValues.currentStationName = arrayim[item];
                        globalValues.setStationId(globalValues.getIstasyonidlist().get(item));
                        globalValues.isGes = globalValues.getIsRoofList().get(item).equals("true");

                        button2.setText(arrayim[item]);

                        // The last row's map is emptied before the list itself is cleared; it is
                        // null until the first alarm row has been built.
                        if(null != hashMap55){
                            hashMap55.clear();
                        }

                        arrayList22.clear();
                        inv_name.clear();
                        description.clear();
                        full_date.clear();
                        listv55.invalidateViews();
                        simpleAdapter22.notifyDataSetChanged();


                        // The new station is loaded for shownDay, which is either today or the
                        // last day picked in the calendar.
                        AlarmData(shownDay,globalValues.getStationId());
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = alertdialogbuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Builds the request URL from the station id and date, shows a blocking progress dialog and
     * queues the request. The method returns at once; rows are added later in the response
     * listener, and the error listener only closes the dialog and logs.
     */
    public void AlarmData(String fDate, String stationId) {


        String url = "https://monitoring.example:9811/Values/GetAlarms?stationId="+stationId+"&reqDate="+fDate;

        // A new dialog is created on each call and replaces the field, so the listeners dismiss
        // the latest one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        simpleAdapter22.notifyDataSetInvalidated();
        simpleAdapter22.notifyDataSetChanged();

        // Creating volley request obj
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        String invname, full_date, desc;
                        // Parsing json
                        pDialog.dismiss();
                        // The response is expected to be an array of objects, each holding an
                        // alarms array. A JSONException skips the rest of that object's alarms,
                        // and the loop goes on with the next object.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObj = response.getJSONObject(i);

                                JSONArray jArr = jsonObj.getJSONArray("alarms");
                                int length = jArr.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject jObj = jArr.getJSONObject(j);
                                    invname = jObj.getString("inv_name");
                                    full_date = jObj.getString("full_date");
                                    desc = jObj.getString("desc");


                                    // full_date must contain a T; only the segment after the first
                                    // T, the time part, is shown.
                                    String[] parts = full_date.split("T");
                                    full_date = parts[1];

                                    Alarms.this.full_date.add(full_date);
                                    Alarms.this.description.add(desc);
                                    Alarms.this.inv_name.add(invname);

                                    // A fresh map is made per alarm. Each value is the last
                                    // element of its list, which is the one just added above.
                                    hashMap55 = new HashMap<String, String>();
                                    hashMap55.put("aciklamasi", Alarms.this.description.get(Alarms.this.description.size() - 1));
                                    hashMap55.put("ismi", Alarms.this.inv_name.get(Alarms.this.inv_name.size() - 1));
                                    hashMap55.put("tarihi", Alarms.this.full_date.get(Alarms.this.full_date.size() - 1));

                                    arrayList22.add(hashMap55);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is notified once, after all objects have been parsed.
                        simpleAdapter22.notifyDataSetChanged();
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

                // The token is read from the application object when Volley asks for headers, not
                // when the request is created.
                String auth = "Bearer "+ ((GlobalValues) Alarms.this.getApplication()).getAccess_Token();
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", auth);
                return params;
            }
        };

        // The request goes onto the queue held by Mysingleton, and its listeners run when the
        // response or error arrives.
        Mysingleton.getInstance(this).addToRequestque(jsonArrayReq);
    }
}
