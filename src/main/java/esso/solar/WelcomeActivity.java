/*
 * Loads the groups of the company held in the shared application state and shows each group's
 * name, production and money in a searchable list that can be narrowed to favourites. onCreate
 * wires up the views and adapters and then calls GroupData. GroupData fetches the groups with a
 * bearer-token request, fills several lists that run side by side and the row maps, and takes a
 * snapshot for restoring later. ShowMoney sets a flag in the application state that decides
 * whether real money values or zeros are shown. A floating button offers contact, language change
 * and logout, and tapping a row stores its group id globally before opening the station screen.
 */
package esso.solar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import esso.solar.GlobalValues.GlobalValues;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    String url = "https://api.monitoring.example:9811/Values/GetUserGroups";
    Button filterFavourites;
    /**
     * Ids in response order, appended in the same step as isAlarmArray, so the id's index here is
     * that group's index into isAlarmArray.
     */
    ArrayList<String> groupIds;
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter2;
    SearchView searchView;
    ArrayList<String> items;
    ArrayList<String> paralar;
    ArrayList<String> productions;
    ArrayList<Boolean> isAlarmArray;
    SimpleAdapter simpleAdapter;
    /**
     * Backing data of simpleAdapter: one map per group with keys name, enerji, para and id; the
     * favourites toggle rewrites it in place.
     */
    ArrayList<HashMap<String, String>> arrayList;
    private ProgressDialog pDialog;
    /**
     * Full copy of arrayList taken after each load, used to undo the favourites filter.
     */
    ArrayList<HashMap<String, String>> filteredList;
    ArrayList<String> productionSymbols;
    ArrayList<String> currencies;
    private Session session;
    FloatingActionButton fab;
    ListView listView, listView2;
    /**
     * True while arrayList holds only favourites; flipped on each click of filterFavourites.
     */
    boolean isFiltered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The money-flag request is only queued here; the flag is read when the group response
        // arrives, so it reflects whatever this request has set by then.
        ShowMoney();
        loadLocale();
        final GlobalValues globalValues = (GlobalValues) getApplication();
        filterFavourites = findViewById(R.id.filterFavourites);
        groupIds = new ArrayList<>();
        isAlarmArray = new ArrayList<>();
        productions = new ArrayList<>();
        paralar = new ArrayList<>();
        items = new ArrayList<>();
        productionSymbols = new ArrayList<>();
        currencies = new ArrayList<>();
        session = new Session(this);
        listView = findViewById(R.id.listv);
        listView2 = findViewById(R.id.listv2);
        adapter = new ArrayAdapter<>(this, R.layout.item_layout, R.id.txt, items);
        adapter2 = new ArrayAdapter<>(this, R.layout.item_layout, R.id.txt, groupIds);
        searchView = findViewById(R.id.src);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String text) {
                // Matching is done by SimpleAdapter's own filter over the mapped text fields, so
                // positions in getView may no longer follow load order.
                simpleAdapter.getFilter().filter(text);
                return false;
            }
        });
        final SharedPreferences saved_values = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = saved_values.edit();
        // Copies the stored login name into the shared application state; it becomes null when
        // nothing was saved.
        globalValues.setUser_name(saved_values.getString("username", null));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A fresh popup is built on every tap, so the reflection and inflation below run
                // each time.
                final PopupMenu popupMenu = new PopupMenu(getApplicationContext(), fab);
                // Force the popup menu to show item icons via the hidden helper
                try {
                    // Looks for the private field named mPopup and calls its
                    // setForceShowIcon(true); any failure is caught and printed, and the menu is
                    // still shown, only without icons.
                    for (Field field : popupMenu.getClass().getDeclaredFields()) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object popupHelper = field.get(popupMenu);
                            Class<?> cls = Class.forName(popupHelper.getClass().getName());
                            Method method = cls.getMethod("setForceShowIcon", boolean.class);
                            method.invoke(popupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupMenu.getMenuInflater().inflate(R.menu.menu_fab2, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.contact2:
                               startActivity(new Intent(getApplicationContext(), Contact.class));
                                return true;
                            case R.id.languages2:
                                showChangeLanguageDialog();
                                return true;
                            case R.id.exit2:
                                // Logout resets the stored checked flag to 0 and marks the session
                                // logged out before finishing this screen and opening the login
                                // screen.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                editor.putInt("checked", 0);
                                editor.commit();
                                session.setLoggedin(false);
                                finish();
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        filterFavourites.setVisibility(View.INVISIBLE);
        filterFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favourites are stored as a set of group ids under FavouritesList in the
                // default preferences.
                Set<String> set = saved_values.getStringSet("FavouritesList", null);
                if (isFiltered == false) {
                    // Keeps only the rows whose id is in the stored set; for example, with ids 5,
                    // 7 and 9 loaded and {7} stored, only row 7 remains.
                    ArrayList<HashMap<String, String>> mList = new ArrayList<>();
                    for (HashMap<String, String> hashMap : arrayList) {
                        if (set.contains(hashMap.get("id"))) {
                            mList.add(hashMap);
                        }
                    }
                    arrayList.clear();
                    arrayList.addAll(mList);

                } else {
                    // Restores every loaded row from the snapshot taken after the last load.
                    arrayList.clear();
                    arrayList.addAll(filteredList);
                }
                isFiltered = !isFiltered;
                // arrayList is changed in place and not swapped for a new list, so notifying is
                // enough for the adapter to pick up the change.
                simpleAdapter.notifyDataSetChanged();
            }
        });
        listView2.setAdapter(adapter2);
        listView2.setVisibility(View.GONE);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");

        arrayList = new ArrayList<>();
        final String[] from = new String[]{"name", "enerji","para"};
        final int[] to = new int[]{R.id.txt, R.id.txt2, R.id.txt3};
        simpleAdapter = new SimpleAdapter(this, arrayList, R.layout.item_layout, from, to) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = v.findViewById(R.id.txt);
                ImageView alarmbtn = v.findViewById(R.id.alarmbtn);
                final Button star = v.findViewById(R.id.star);
                final Set<String> set = saved_values.getStringSet("FavouritesList", null);
                // The alarm flag is found through the row's id rather than its position, because
                // search or the favourites filter can shift positions while groupIds and
                // isAlarmArray keep response order.
                if (isAlarmArray.get(groupIds.indexOf(((HashMap<String, String>) getItem(position)).get("id"))) == true) {
                    alarmbtn.setVisibility(View.VISIBLE);
                    alarmbtn.setBackgroundResource(R.drawable.erroralarm);
                } else {
                    alarmbtn.setVisibility(View.GONE);
                }
                // Chooses the filled or outline star by whether this row's id is in the stored
                // favourites.
                if (set.contains(((HashMap<String, String>) getItem(position)).get("id"))) {
                    star.setBackgroundResource(R.drawable.starfilled);
                } else {
                    star.setBackgroundResource(R.drawable.staroutline);
                }
                star.setVisibility(View.INVISIBLE);
                star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Set<String> set = saved_values.getStringSet("FavouritesList", null);
                            // The set returned by getStringSet must not be changed directly, so it
                            // is copied before adding or removing the id.
                            Set<String> toStore = new HashSet<>(set);
                            // Re-reads the row by the position captured when this view was bound,
                            // so the id matches the row the star belongs to.
                            String id = ((HashMap<String, String>) getItem(position)).get("id");
                            if (toStore.contains(id)) {
                                star.setBackgroundResource(R.drawable.staroutline);
                                toStore.remove(id);
                            } else {
                                star.setBackgroundResource(R.drawable.starfilled);
                                toStore.add(id);
                            }
                            // Writes the updated set and saves it synchronously, then refreshes
                            // the list so every row's star matches the stored set.
                            editor.putStringSet("FavouritesList", toStore).commit();
                            editor.commit();
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The font loaded once in onCreate is applied to the name text of every row each
                // time a row is bound.
                textView.setTypeface(custom_font);
                return v;
            }
        };
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GlobalValues globalValues = (GlobalValues) getApplication();
                // Opens the station screen for the tapped group; the group id it needs is placed
                // in the shared state by the parsing below.
                startActivity(new Intent(getApplicationContext(), StationActivity.class));
                simpleAdapter.notifyDataSetChanged();
                // Extract the group id from the item's map string form, e.g. "{..., id=123}"
                String element = simpleAdapter.getItem(position).toString();
                String[] words = element.split(",");
                for (String s : words) {
                    if (s.trim().startsWith("id=")) {
                        if (s.contains("}")) {
                            globalValues.GroupId = s.replace("}", "").substring(4);
                            break;
                        } else if (s.contains("{")) {
                            globalValues.GroupId = s.replace("{", "").substring(4);
                            break;
                        } else {
                            globalValues.GroupId = s.substring(4, s.length());
                            break;
                        }
                    }
                }
            }
        });
        GroupData();
    }

    @Override
    public void onBackPressed() {
        // Opens the company screen without calling the default back handling, so this activity is
        // not finished here.
        startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
    }

    /**
     * Asks the server whether money should be shown; only a body of exactly "1" changes the flag,
     * any other reply leaves the flag as it was.
     */
    public void ShowMoney() {
        StringRequest showmoney = new StringRequest(com.android.volley.Request.Method.GET, "https://api.monitoring.example:9811/Values/ShowMoney",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response.equals("1")) {
                                final GlobalValues globalValues = (GlobalValues) getApplication();
                                globalValues.setShowmoney(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs, so the flag keeps its previous value.
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                GlobalValues globalValues = (GlobalValues) getApplication();
                String accessToken = "Bearer " + globalValues.getAccess_Token();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", accessToken);
                return headers;
            }
        };
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(showmoney);
    }

    public void showChangeLanguageDialog() {
        // The list index picks the language code in setLocale below: 0 to 6 map to en, de, tr, ru,
        // zh, kk and fr in that order.
        final String[] listItems = {"English", "Deutsch", "Türkçe", "русский", "中國", "Қазақ", "Français"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(WelcomeActivity.this);
        mBuilder.setTitle("Dil Seçiniz.");
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (i == 0) {
                    setLocale("en");

                    // Finishing and restarting this activity makes the screen inflate again with
                    // the new locale's resources.
                    finish();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                }
                if (i == 1) {
                    setLocale("de");

                    finish();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                }
                if (i == 2) {
                    setLocale("tr");

                    finish();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                }
                if (i == 3) {
                    setLocale("ru");

                    finish();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                }
                if (i == 4) {
                    setLocale("zh");

                    finish();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                }
                if (i == 5) {
                    setLocale("kk");

                    finish();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                }
                if (i == 6) {
                    setLocale("fr");

                    finish();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                }
                // Dismisses the dialog for every choice, including after a restart has been
                // started.
                dialogInterface.dismiss();
            }
        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Sets the process default locale, updates the base context's resources and saves the code
     * under My_Lang in the Settings preferences, so loadLocale applies it on the next start.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // With no saved choice, Turkish is applied.
        String language = prefs.getString("My_Lang", "tr");
        setLocale(language);
    }

    public void GroupData() {
        final GlobalValues globalValues = (GlobalValues) getApplication();
        simpleAdapter.notifyDataSetChanged();
        // The progress dialog cannot be cancelled by the user; it is closed only by the success or
        // the error callback below.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();
        // The company id set in the shared state before this screen opened selects which groups
        // are returned.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api.monitoring.example:9811/Values/GetGroup?companyId=" + globalValues.companyID, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                pDialog.dismiss();
                simpleAdapter.notifyDataSetInvalidated();
                simpleAdapter.notifyDataSetChanged();
                // Each JSON object becomes one row; an object that throws a JSONException or
                // NumberFormatException is skipped, and the loop goes on with the next one.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        String formattedMoney;
                        String formattedProduction;
                        JSONObject jsonObject = response.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String id = jsonObject.getString("id");
                        String production = jsonObject.getString("production");
                        String parasi = jsonObject.getString("money");
                        String unit;
                        String currency;
                        unit = jsonObject.getString("productioN_SYMBOL");
                        currency = jsonObject.getString("incomE1_SYMBOL");
                        Boolean isAlarm = jsonObject.getBoolean("isAlarm");
                        // The alarm flag and id are appended before the numbers are parsed, so a
                        // row that fails later still keeps isAlarmArray and groupIds the same
                        // length and in step.
                        isAlarmArray.add(isAlarm);
                        items.add(name);
                        productionSymbols.add(unit);
                        currencies.add(currency);
                        groupIds.add(id);
                        // Truncates to two decimals instead of rounding: 1234.567 times 100 is
                        // 123456.7, floor gives 123456, divided by 100 gives 1234.56.
                        double prd = Math.floor(Double.parseDouble(production) * 100) / 100;
                        double money = Math.floor(Double.parseDouble(parasi) * 100) / 100;
                        // Formats with grouping and up to three decimals in the default locale set
                        // by setLocale; 1234.56 becomes 1,234.56 in English.
                        DecimalFormat df = new DecimalFormat("###,###.###");
                        formattedMoney = df.format(money);
                        formattedProduction = df.format(prd);
                        // When the flag from ShowMoney is 1, the money column gets "0" in place of
                        // the formatted amount.
                        if (globalValues.getShowmoney() == 1) {
                            paralar.add(Integer.toString(0));
                        } else {
                            paralar.add(formattedMoney);
                        }
                        productions.add(formattedProduction);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("name", name);
                        hashMap.put("enerji", formattedProduction + " " + unit);
                        // Uses the value just appended to paralar, so the row shows either the
                        // amount or "0", followed by the currency symbol.
                        hashMap.put("para",paralar.get(paralar.size() - 1) + " " + currency);
                        hashMap.put("id", id);
                        arrayList.add(hashMap);

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // A new snapshot replaces the previous one, so un-filtering restores exactly the
                // rows from this load.
                filteredList = new ArrayList<>();
                filteredList.addAll(arrayList);
                simpleAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // On failure the dialog is closed and nothing is added, so the list stays as it
                // was.
                Log.e("Error", "Unable to parse json array");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                GlobalValues globalValues = (GlobalValues) getApplication();
                String accessToken = "Bearer " + globalValues.getAccess_Token();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", accessToken);
                return headers;
            }
        };
        // Allows 30 seconds per attempt, keeping Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        // The request goes through the shared queue, and both callbacks run later on the main
        // thread.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(jsonArrayRequest);
    }
}
