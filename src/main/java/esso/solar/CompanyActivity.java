/*
 * Shows the companies returned by the backend as a searchable list. Each row holds a name, a
 * production value, a money value, an alarm icon and a favourite star, and tapping a row stores
 * the company id in the GlobalValues application object and opens WelcomeActivity. onCreate queues
 * the ShowMoney request, applies the saved language, builds the adapters and listeners, and then
 * calls CompanyData, which fills parallel lists and the row maps behind simpleAdapter. State
 * shared across screens lives in GlobalValues (access token, showmoney flag, companyID), in the
 * default SharedPreferences (username and the "FavouritesList" id set) and in the "Settings"
 * preferences (language code).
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
import com.android.volley.Request;
import com.android.volley.Response;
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

public class CompanyActivity extends AppCompatActivity {
    /**
     * Row maps bound to simpleAdapter; the favourites button replaces its contents in place, so
     * the adapter keeps the same list object.
     */
    ArrayList < HashMap < String, String >> arrayList;
    private ProgressDialog pDialog;
    SearchView searchView;
    ArrayAdapter<String> adapter2;
    ArrayAdapter<String> adapter;
    /**
     * Parallel lists appended in response order by CompanyData; companyIds and isAlarmArray are
     * always appended together, so an index into companyIds also finds that company's alarm flag.
     */
    ArrayList<String> items,productions, productionSymbols, currencies,paralar, companyIds;
    ListView listView,listView2;
    ArrayList<Boolean> isAlarmArray;
    String url = "https://www.solar-backend.example:9811/Values/GetCompany";
    /**
     * These keys must match ext in onCreate, because the row maps are written with FromFieldName
     * and read through ext.
     */
    final String[] FromFieldName = new String[]{"name", "enerji", "para"};
    SimpleAdapter simpleAdapter;
    /**
     * True while arrayList holds only favourite rows; each tap on filterFavourites flips it.
     */
    boolean isFiltered = false;
    /**
     * Copy of every loaded row, taken once CompanyData's response is parsed; it is used to restore
     * the full list when the favourites filter is turned off.
     */
    ArrayList<HashMap<String, String>> filteredList;
    Button filterFavourites;
    FloatingActionButton fab;
    private Session session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The request is asynchronous, so the showmoney flag takes effect only if its response
		// arrives before CompanyData's rows are parsed.
		ShowMoney();
        // Language
        loadLocale();
        setContentView(R.layout.activity_company);


        GlobalValues myApp = ((GlobalValues) this.getApplication());

        filterFavourites = findViewById(R.id.filterFavourites);
        companyIds = new ArrayList<>();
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
        adapter2 = new ArrayAdapter<>(this, R.layout.item_layout, R.id.txt, companyIds);
        searchView = findViewById(R.id.src);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the shown rows by the typed text through SimpleAdapter's own filter over
                // the bound columns; clearing the text shows every row again.
                simpleAdapter.getFilter().filter(s);
                return false;
            }
        });
        // The editor is shared with the star buttons in getView, which write the favourites set
        // through it.
        final SharedPreferences saved_values = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = saved_values.edit();
        // Copies the saved username into the application object; it is null if none was ever
        // saved.
        myApp.setUser_name(saved_values.getString("username", null));
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu p = new PopupMenu(CompanyActivity.this.getApplicationContext(), fab);
                // Force the popup menu to show its icons via the hidden helper
                try {
                    Field[] fields = p.getClass().getDeclaredFields();

                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(p);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                p.getMenuInflater().inflate(R.menu.menu_fab2, p.getMenu());

                p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Logging out clears the "checked" preference and the session, then
                            // closes this screen and opens LoginActivity.
                            case R.id.exit2:
                                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                editor.putInt("checked", 0);
                                editor.commit();
                                session.setLoggedin(false);
                                finish();
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                return true;
                            case R.id.languages2:
                                showChangeLanguageDialog();
                                return true;
                            case R.id.contact2:
                                startActivity(new Intent(getApplicationContext(), Contact.class));
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                p.show();
            }
        });
        // The button stays wired to its listener even while invisible.
        filterFavourites.setVisibility(View.INVISIBLE);
        filterFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<String> idSet = saved_values.getStringSet("FavouritesList", null);

                // Turning the filter on keeps only rows whose id is in the saved favourites, and
                // turning it off copies filteredList back. Example: with rows for ids 5, 7 and 9
                // and favourites {7}, the first tap leaves one row and the second restores all
                // three.
                if(!isFiltered)
                {
                    ArrayList<HashMap<String, String>> filteredArrayList = new ArrayList<>();

                    for (HashMap<String, String> deger : arrayList) {
                        if (idSet.contains(deger.get("id"))) {
                            filteredArrayList.add(deger);
                        }
                    }
                    arrayList.clear();
                    arrayList.addAll(filteredArrayList);
                }
                else
                {
                    arrayList.clear();
                    arrayList.addAll(filteredList);
                }

                isFiltered = !isFiltered;

                simpleAdapter.notifyDataSetChanged();
            }
        });

        // listView2 shows the raw company ids but starts hidden.
        listView2.setAdapter(adapter2);
        listView2.setVisibility(View.GONE);
        listView.setDivider(null);
        listView.setDividerHeight(0);


        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
        arrayList = new ArrayList<HashMap<String, String>>();
        // Maps the "name", "enerji" and "para" keys to the txt, txt2 and txt3 views of
        // item_layout, in that order.
        String[] ext = new String[]{"name", "enerji", "para"};

        //SimpleAdapter
        simpleAdapter = new SimpleAdapter(this, arrayList, R.layout.item_layout, ext, new int[]{R.id.txt, R.id.txt2, R.id.txt3}){

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final TextView tv = view.findViewById(R.id.txt);
                ImageView ivAlarm = view.findViewById(R.id.alarmbtn);
                final Button btnFav = view.findViewById(R.id.star);
                Set<String> idSet = saved_values.getStringSet("FavouritesList", null);

                // The alarm flag is found through the row's id. For example, with companyIds
                // ["12","15"] and isAlarmArray [false,true], a row with id "15" gives index 1, so
                // the alarm icon is shown; with duplicate ids, indexOf returns the first match's
                // flag.
                if(isAlarmArray.get(companyIds.indexOf(((HashMap<String, String>) getItem(position)).get("id"))))
                {
                    ivAlarm.setVisibility(View.VISIBLE);
                    ivAlarm.setBackgroundResource(R.drawable.erroralarm);
                }
                else
                {
                    ivAlarm.setVisibility(View.GONE);
                }

                // A filled star marks an id already in the saved favourites set, and an outline
                // star marks one that is not.
                if(idSet.contains(((HashMap<String, String>) getItem(position)).get("id")))
                {
                    btnFav.setBackgroundResource(R.drawable.starfilled);
                }
                else
                {
                    btnFav.setBackgroundResource(R.drawable.staroutline);
                }
                // The star is hidden, but its click listener is still attached below.
                btnFav.setVisibility(View.INVISIBLE);
                btnFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                        Set<String> idSet = saved_values.getStringSet("FavouritesList", null);
                        // A fresh set is built and saved because the set returned by getStringSet
                        // must not be modified in place.
                        Set<String> newIdSet = new HashSet<>(idSet);

                        // position is captured when the row is bound, so the click toggles
                        // whichever item is at that position in the adapter's current data.
                        String idToAdd = ((HashMap<String, String>) getItem(position)).get("id");

                        if (newIdSet.contains(idToAdd)) {
                            btnFav.setBackgroundResource(R.drawable.staroutline);
                            newIdSet.remove(idToAdd);
                        } else {
                            btnFav.setBackgroundResource(R.drawable.starfilled);
                            newIdSet.add(idToAdd);
                        }

                        // The toggled set is committed at once, and notifyDataSetChanged redraws
                        // every row so the stars match the stored set.
                        editor.putStringSet("FavouritesList", newIdSet).commit();
                        editor.commit();
                        notifyDataSetChanged();

                    } catch (Exception ert) {
                        ert.printStackTrace();
                    }
                    }
                });
                tv.setTypeface(myFont);
                return view;
            }

        };

        listView.setAdapter(simpleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                GlobalValues globalVariable = (GlobalValues) getApplication();

                Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
                // companyID is assigned further down in this same handler, after startActivity has
                // been called.
                startActivity(i);
                simpleAdapter.notifyDataSetChanged();

                // Extract the company id from the map's "{..., id=...}" text
                Object listItem = simpleAdapter.getItem(position);
                String element = listItem.toString();
                String[] words = element.split(",");
                for (String what : words) {
                    if (what.trim().startsWith("id=")) {
                        if (what.contains("}")) {
                            globalVariable.companyID = what.replace("}", "").substring(4);
                            break;
                        } else if (what.contains("{")) {
                            globalVariable.companyID = what.replace("{", "").substring(4);
                            break;
                        } else {
                            globalVariable.companyID = what.substring(4);
                            break;
                        }
                    }
                }
            }
        });

        // Runs only after simpleAdapter exists, because CompanyData notifies it and fills its
        // list.
        CompanyData();
    }

    /**
     * Asks the backend whether money values should be hidden; only a body of exactly "1" sets
     * showmoney to 1, and any other body or an error leaves the flag as it was.
     */
    public void ShowMoney() {
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "https://www.solar-backend.example:9811/Values/ShowMoney", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response.equals("1"))
                    {
                        GlobalValues globalVariable = (GlobalValues) getApplication();
                        globalVariable.setShowmoney(1);
                    }
                }catch(Exception ert) {
                    ert.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Unable to parse json array");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                GlobalValues myApp = ((GlobalValues) CompanyActivity.this.getApplication());
                // The token is read when Volley builds the headers, so it is whatever GlobalValues
                // holds at send time.
                final String token = myApp.getAccess_Token();

                String auth = "Bearer " + token;
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", auth);
                return params;
            }
        };
        // Requests go through the Mysingleton queue and are not sent from here directly.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }
    public void showChangeLanguageDialog() {
        // Choice index 0 to 6 maps to the codes en, de, tr, ru, zh, kk and fr; any choice saves
        // the locale and restarts this activity so its resources reload in the new language.
        final String[] listItems = {"English","Deutsch","Türkçe","русский","中國","Қазақ","Français"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(CompanyActivity.this);
        mBuilder.setTitle("Dil Seçiniz.");
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                if (i == 0) {
                    setLocale("en");
                    finish();
                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                }

                if (i == 1) {
                    setLocale("de");
                    finish();
                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                }

                if (i == 2) {
                    setLocale("tr");
                    finish();
                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                }
                if (i == 3) {
                    setLocale("ru");
                    finish();
                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                }

                if (i == 4) {
                    setLocale("zh");
                    finish();
                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                }

                if (i == 5) {
                    setLocale("kk");
                    finish();
                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                }

                if (i == 6) {
                    setLocale("fr");
                    finish();
                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                }

                // dismiss dialog
                dialog.dismiss();
            }
        });

        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Sets the process default locale, updates the base context's resources and stores the code
     * under "My_Lang" in the "Settings" preferences; apply writes in the background.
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

    public void loadLocale(){
        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // "tr" is used when no language has been saved yet.
        String language = preferences.getString("My_Lang","tr");
        setLocale(language);
    }

    //firmalari yukluyor
    public void CompanyData() {
        simpleAdapter.notifyDataSetChanged();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();
        JsonArrayRequest jsonArrayRequest;
        jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener < JSONArray > () {
            @Override
            public void onResponse(JSONArray response) {
                pDialog.dismiss();
                String name;
                String company_id;
                String para;
                String enerji;
                String enerji_birimi;
                String para_birimi;
                Boolean isAlarm;

                simpleAdapter.notifyDataSetInvalidated();
                simpleAdapter.notifyDataSetChanged();
                for (int i = 0; i < response.length(); i++) {
                    try
                    {
                            GlobalValues myApp = ((GlobalValues) CompanyActivity.this.getApplication());
                            JSONObject values2 = response.getJSONObject(i);
                            // getString and getBoolean throw JSONException on a missing key, which
                            // skips the company before anything is appended.
                            name = values2.getString("name");
                            company_id = values2.getString("companY_ID");
                            enerji=values2.getString("production");
                            para=values2.getString("money");
                            enerji_birimi=values2.getString("productioN_SYMBOL");
                            para_birimi=values2.getString("incomE1_SYMBOL");
                            isAlarm=values2.getBoolean("isAlarm");
                            isAlarmArray.add(isAlarm);
                            items.add(name);
                            productionSymbols.add(enerji_birimi);
                            currencies.add(para_birimi);
                            companyIds.add(company_id);

                            // Truncate to two decimals
                            double AEnergy = Double.parseDouble(enerji);
                            AEnergy = (Math.floor(AEnergy * 100) / 100);
                            double Amoney = Double.parseDouble(para);
                            Amoney = (Math.floor(Amoney * 100) / 100);

                            DecimalFormat df = new DecimalFormat("###,###.###");
                            String noCommaENE = df.format(AEnergy);
                            String noCommaCUR = df.format(Amoney);

                        //============ GLOBAL MONEY VALUE==================
                            if (myApp.getShowmoney() == 1)
                            {
                                paralar.add( Integer.toString(0));
                            }
                        //=================================================
                            else
                                {
                                    paralar.add(noCommaCUR);
                                }
                                productions.add(noCommaENE);

                                HashMap < String, String > hashMap;
                                hashMap = new HashMap<String, String>();
                                hashMap.put(FromFieldName[0], name);
                                hashMap.put(FromFieldName[1], noCommaENE + " " + enerji_birimi);
                                // Reads the entry just appended to paralar, which is either "0" or
                                // the formatted money value.
                                hashMap.put(FromFieldName[2], paralar.get(paralar.size() - 1) + " " + para_birimi);
                                hashMap.put("id", company_id);
                                arrayList.add(hashMap);
                    }
                    catch (JSONException | NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The snapshot is taken only after every company is parsed, so the favourites
                // toggle can restore the full list.
                filteredList = new ArrayList<>();
                filteredList.addAll(arrayList);
                simpleAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                GlobalValues myApp = ((GlobalValues) CompanyActivity.this.getApplication());
                final String token = myApp.getAccess_Token();

                String auth = "Bearer " + token;
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", auth);
                return params;
            }
        };
        // A 30-second timeout per attempt, with Volley's default retry count and backoff.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(jsonArrayRequest);
    }
    /**
     * Left empty, so the back button does nothing on this screen; the menu's logout is the way
     * out.
     */
    @Override
    public void onBackPressed() {
    }
}
