/*
 * Lists the stations of the current group and opens the one the user taps. StationData requests
 * the group's stations with the stored bearer token. For each JSON element it appends to a set of
 * parallel lists (names, ids, alarm and roof flags, figures) and adds one row map to arrayList2,
 * which simpleAdapter2 renders and the search box filters. A tap copies the lists and the tapped
 * row's name and id into the GlobalValues application object, picks the next screen by the row's
 * isRoof flag and empties the list. onRestart then clears the parallel lists and loads them again.
 */
package esso.solar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import esso.solar.GlobalValues.GlobalValues;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationActivity extends AppCompatActivity {


    /**
     * items, stationIds, isAlarmArray, isRoofArray, isRoofList, forecasts, productionSymbols and
     * currencies get one entry per station in response order, so one index selects the same
     * station in each. enerjiler and paralar are appended a few steps later for the same station.
     */
    ArrayList<String> items;
    ArrayList<String> stationIds;
    ArrayList<String> enerjiler;
    ArrayList<String> currencies;
    ArrayList<String> paralar;
    ArrayList<String> forecasts;
    ArrayList<String> isRoofList;
    ArrayList<String> productionSymbols;
    ArrayList<String> cityname;
    /**
     * Filled from the hidden id list on each tap and handed to GlobalValues as istasyonidlist.
     */
    ArrayList<String> stationIdList;
    ArrayList<Boolean> isAlarmArray;
    ArrayList<Boolean> isRoofArray;
    SearchView searchView;
    FloatingActionButton compare_fab;

    private ProgressDialog pDialog;

    /**
     * Row being built for the current response element; a fresh map is made per station, so rows
     * in arrayList2 never share one.
     */
    HashMap<String, String> hashMap;
    /**
     * Rows shown by simpleAdapter2, each keyed ismi, isRoof, enerjisi, parasi, id and forecasti.
     */
    ArrayList<HashMap<String, String>> arrayList2;
    SimpleAdapter simpleAdapter2;
    HashMap<String, String> hashMap2;

    ArrayAdapter<String> adapter2;
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> isRoofAdapter;

    String forecast;
    private Session session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_station);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        compare_fab = findViewById(R.id.comparefab);
        compare_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CompareActivity.class));
            }
        });

        // adapter2 wraps this same list object, so ids added later show up in the hidden list once
        // it is notified.
        stationIds = new ArrayList<>();


        // listView1 is kept hidden and only serves as the source of station ids read back in the
        // click handler.
        final ListView listView = findViewById(R.id.listv5);
        final ListView listView1 = findViewById(R.id.listv6);

        session = new Session(this);


        items = new ArrayList<String>();
        isRoofList = new ArrayList<>();
        cityname = new ArrayList<String>();
        forecasts = new ArrayList<String>();
        isAlarmArray = new ArrayList<Boolean>();
        isRoofArray = new ArrayList<>();
        enerjiler = new ArrayList<String>();
        productionSymbols = new ArrayList<String>();
        currencies = new ArrayList<String>();
        stationIdList = new ArrayList<String>();
        paralar = new ArrayList<String>();

        adapter = new ArrayAdapter<String>(this, R.layout.item_layout, R.id.txt, items);
        adapter2 = new ArrayAdapter<String>(this, R.layout.item_layout, R.id.txt, stationIds);
        isRoofAdapter = new ArrayAdapter<String>(this, R.layout.item_layout, R.id.txt, isRoofList);


        searchView = findViewById(R.id.src);
        // simpleAdapter2 is assigned further down in onCreate; the listener only uses it when the
        // text changes, which happens after onCreate returns.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering replaces the visible rows with the matches, so list positions no
                // longer equal indexes into the parallel lists.
                simpleAdapter2.getFilter().filter(newText);
                return false;
            }
        });

        listView1.setAdapter(adapter2);
        listView1.setVisibility(View.GONE);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.setOnItemClickListener
                (new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                        // Reads every station id from the hidden list, in the same order as
                        // stationIds, into stationIdList, which GlobalValues then holds by
                        // reference.
                        for (int is = 0; is < adapter2.getCount(); is++) {
                            stationIdList.add(listView1.getItemAtPosition(is).toString());
                        }

                        GlobalValues gb = (GlobalValues) getApplication();
                        // getItemAtPosition returns the row HashMap. Its toString form is split on
                        // commas so that each entry, such as ismi=... or id=..., becomes one word
                        // for the parsing below. It is captured here because the rows are emptied
                        // further down.
                        String element = adapterView.getItemAtPosition(i).toString();
                        String[] words = element.split(",");
                        gb.istasyonidlist = stationIdList;
                        // i is the position in the possibly filtered list, not necessarily the
                        // index in items or stationIdList.
                        gb.position = i;
                        gb.stationnames = items;
                        gb.isRoofList = isRoofList;

                        // isRoof was stored as the string "true" or "false", so parseBoolean
                        // restores it. gb.isGes records the choice, and StationDetail's button
                        // reads it to pick the same screen. startActivity only queues the launch,
                        // so the GlobalValues fields set later in this handler are in place when
                        // the next activity starts.
                        if (Boolean.parseBoolean(((HashMap<String, String>) adapterView.getItemAtPosition(i)).get("isRoof"))) {
                            gb.isGes = true;
                            startActivity(new Intent(getApplicationContext(), RoofActivity.class));
                        } else {
                            gb.isGes = false;
                            startActivity(new Intent(getApplicationContext(), ModeActivity.class));
                        }


                        // Emptying the rows is what makes onRestart reload the list when the user
                        // comes back to this screen.
                        arrayList2.clear();
                        simpleAdapter2.notifyDataSetChanged();

                        // Parse the clicked row's map string (e.g. "{ismi=..., id=...}") back into its fields
                        for (String word : words) {
                            // Entries after the first carry a leading space from the comma split,
                            // so the plain case skips six characters, one more than the length of
                            // ismi=. Braces are removed first for the first and last entries.
                            if (word.trim().startsWith("ismi=")) {
                                if (word.contains("}")) {
                                    gb.currentStationName = word.replace("}", "").substring(5);
                                } else if (word.contains("{")) {
                                    gb.currentStationName = word.replace("{", "").substring(5);
                                } else {
                                    gb.currentStationName = word.substring(6);
                                }
                            }

                            // A token containing { is the first entry of the map string and goes
                            // to gb.GroupId; the others go to gb.stationId. On a plain token,
                            // substring(4) drops the leading space plus id=.
                            if (word.trim().startsWith("id=")) {
                                if (word.contains("{")) {
                                    gb.GroupId = word.replace("{", "").substring(4);
                                } else if (word.contains("}")) {
                                    gb.stationId = word.replace("}", "").substring(4);
                                } else {
                                    gb.stationId = word.substring(4);
                                }
                            }

                        }


                    }
                });

        arrayList2 = new ArrayList<>();
        hashMap2 = new HashMap<>();

        // Loaded once and applied to every row's name view in getView.
        final Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");

        // Each key is bound to the view at the same index: ismi to txt, enerjisi to txt2, parasi
        // to txt3 and forecasti to txt4. forecasti holds a drawable resource id as a string, which
        // SimpleAdapter turns into an image when the target is an ImageView.
        String[] from2 = {"ismi", "enerjisi", "parasi", "forecasti"};
        int[] to2 = {R.id.txt, R.id.txt2, R.id.txt3, R.id.txt4};

        simpleAdapter2 = new SimpleAdapter(this,
                arrayList2, R.layout.item_layout5, from2, to2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                ImageView btn = v.findViewById(R.id.alarmbtn);

                // position indexes the filtered rows, so the alarm flag is found through the row's
                // id: indexOf gives its index in stationIds, which matches isAlarmArray. The id
                // must be present, and with duplicate ids the first match wins.
                if (isAlarmArray.get(stationIds.indexOf(((HashMap<String, String>) getItem(position)).get("id")))) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setBackgroundResource(R.drawable.erroralarm);

                } else {
                    // Rows are recycled through convertView, so the button has to be hidden
                    // explicitly or an earlier alarm icon would stay visible.
                    btn.setVisibility(View.GONE);
                }

                TextView textView = v.findViewById(R.id.txt);
                textView.setTypeface(custom_font);

                return v;

            }
        };

        listView.setAdapter(simpleAdapter2);
        simpleAdapter2.notifyDataSetChanged();

        StationData();


    }

    @Override
    public void onBackPressed() {
        // Opens WelcomeActivity instead of calling super, so the back key does not finish this
        // activity.
        startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Opening a station empties the list (see onItemClick): load it again when the user comes back
        if (simpleAdapter2.getCount() == 0) {
            // Clearing the parallel lists first keeps them aligned with the rows that StationData
            // adds again; arrayList2 is already empty at this point.
            for (ArrayList<?> list : Arrays.asList(items, stationIds, isAlarmArray, isRoofArray, isRoofList, forecasts, enerjiler, paralar, productionSymbols, currencies)) {
                list.clear();
            }
            StationData();
        }
    }

    /**
     * Builds the request for the group id held in GlobalValues and queues it through Mysingleton.
     * The method returns at once, and the lists are filled later in onResponse, which Volley runs
     * on the main thread. A progress dialog that cannot be cancelled stays up until the response
     * or the error arrives.
     */
    public void StationData() {

        GlobalValues gb = (GlobalValues) getApplication();
        String url = "https://station-api.example:9811/Values/GetStation?groupId=" + gb.getGroupId();

        pDialog = new ProgressDialog(StationActivity.this);
        pDialog.setMessage(getApplicationContext().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();

        simpleAdapter2.notifyDataSetInvalidated();
        simpleAdapter2.notifyDataSetChanged();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Dismissed before parsing, so a failure inside the loop still leaves the
                        // screen usable.
                        pDialog.dismiss();

                        // All reads for an element come before any list is touched, so a missing
                        // key or a wrong type skips that element without adding to any list. The
                        // catch keeps the loop going for the remaining elements.
                        for (int i = 0; i < response.length(); i++) {

                            try {

                                GlobalValues gbx = (GlobalValues) getApplication();
                                JSONObject jsonObject = response.getJSONObject(i);

                                String stationAdi = jsonObject.getString("statioN_NAME");
                                String stationId = jsonObject.getString("statioN_ID");
                                String gunlukUretim = jsonObject.getString("dailY_PRODUCTION");
                                String gunlukGelir = jsonObject.getString("dailY_INCOME");
                                String wtoday = jsonObject.getString("weather");
                                String symbolProd = jsonObject.getString("productioN_SYMBOL");
                                String symbolInc = jsonObject.getString("incomE1_SYMBOL");
                                Boolean alarmState = jsonObject.getBoolean("isAlarm");
                                Boolean isRoof = jsonObject.getBoolean("isRoof");

                                isAlarmArray.add(alarmState);
                                isRoofArray.add(isRoof);
                                forecasts.add(wtoday);

                                DecimalFormat
                                        formatter = new DecimalFormat("###,###.###");
                                items.add(stationAdi);
                                productionSymbols.add(symbolProd);
                                currencies.add(symbolInc);
                                isRoofList.add(isRoof.toString());
                                stationIds.add(stationId);

                                double enerji;
                                double gelir;

                                // Truncates toward negative infinity at two decimals before
                                // formatting. For example, 1234.5678 gives floor(123456.78) =
                                // 123456, then 1234.56, which the pattern shows as 1,234.56 with
                                // the default locale's separators; -1.234 becomes -1.24.
                                enerji = Math.floor(Double.parseDouble(gunlukUretim) * 100.0) / 100.0;
                                gelir = Math.floor(Double.parseDouble(gunlukGelir) * 100.0) / 100.0;
                                String geliri = formatter.format(gelir);
                                String enerji2 = formatter.format(enerji);

                                paralar.add(geliri);
                                enerjiler.add(enerji2);

                                hashMap = new HashMap<>();
                                hashMap.put("ismi", stationAdi);
                                hashMap.put("isRoof", isRoof.toString());
                                hashMap.put("enerjisi", enerji2 + " " + symbolProd);
                                // When getShowmoney() is 1, the row shows a fixed 0 $ instead of
                                // the income, while paralar still keeps the real value.
                                if (gbx.getShowmoney() == 1) {
                                    hashMap.put("parasi", "0 $");
                                } else {
                                    hashMap.put("parasi", geliri + " " + symbolInc);
                                }
                                hashMap.put("id", stationId);

                                // Maps the weather string to a drawable; any value not listed gets
                                // the same image as 01d.
                                if (wtoday.equals("01d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirbird));
                                } else if (wtoday.equals("01n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirbirn));
                                } else if (wtoday.equals("02d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirikid));
                                } else if (wtoday.equals("02n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirikin));
                                } else if (wtoday.equals("03d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirucd));
                                } else if (wtoday.equals("03n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirucn));
                                } else if (wtoday.equals("04d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirdortd));
                                } else if (wtoday.equals("04n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirdortn));
                                } else if (wtoday.equals("09d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirdokuzd));
                                } else if (wtoday.equals("09n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirdokuzn));
                                } else if (wtoday.equals("10d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.ond));
                                } else if (wtoday.equals("10n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.onn));
                                } else if (wtoday.equals("11d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.onbird));
                                } else if (wtoday.equals("11n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.onbirn));
                                } else if (wtoday.equals("13d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.onucd));
                                } else if (wtoday.equals("13n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.onucn));
                                } else if (wtoday.equals("50d")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.ellid));
                                } else if (wtoday.equals("50n")) {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.ellin));
                                } else {
                                    hashMap.put("forecasti", String.valueOf(R.drawable.sifirbird));
                                }


                                arrayList2.add(hashMap);



                            } catch (JSONException | NumberFormatException e) {
                                // JSON error or a figure that is no number
                                e.printStackTrace();

                            }
                        }

                        // One notify after the loop redraws the list with all parsed rows at once.
                        simpleAdapter2.notifyDataSetChanged();
                        Log.i(getClass().getName(), arrayList2.toString());

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request adds nothing, so the list keeps whatever rows it had,
                        // which is none on a first load.
                        pDialog.dismiss();
                        Log.e("Error", "Unable to parse json array");

                    }
                }) {


            // Volley calls this when it sends the request, so the token is read from GlobalValues
            // at that moment rather than when the request object was built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                GlobalValues gb = (GlobalValues) getApplication();
                final String access_Token = "Bearer " + gb.getAccess_Token();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", access_Token);
                return headers;

            }

        };

        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(jsonArrayRequest);

    }
}
