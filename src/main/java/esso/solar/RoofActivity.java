/*
 * Hosts the rooftop-station screens: a frame that swaps between daily, monthly, yearly and total
 * fragments, a station chooser, and the same floating navigation menu as the other screens.
 * onCreate shows the daily fragment first, then getStationNameId refetches the company's stations
 * and refills the name list and the id and roof lists in GlobalValues, which the chooser indexes
 * together. Choosing a roof station keeps this screen and resets it to the daily fragment, while
 * choosing any other station starts ModeActivity. Back navigation always goes to StationActivity.
 */
package esso.solar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import esso.solar.Fragments.DailyRoofFragment;
import esso.solar.Fragments.MonthlyRoofFragment;
import esso.solar.Fragments.TotalRoofFragment;
import esso.solar.Fragments.YearlyRoofFragment;
import esso.solar.GlobalValues.GlobalValues;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoofActivity extends AppCompatActivity {
    private FloatingActionButton floatingActionButton;
    private Button btn_change_time;
    private Button btn_change_station;
    /**
     * Holds the list object that getStationnames returned, so clearing and refilling it in
     * getStationNameId acts on that same list.
     */
    private ArrayList<String> getStatNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roof);

        // The daily view is loaded first, before any station data is refreshed.
        callFragment(new DailyRoofFragment());

        GlobalValues globalValues = (GlobalValues) getApplication();

        btn_change_time = findViewById(R.id.btn_change_time);
        btn_change_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the time-range menu, each item sets the button label and replaces the
                // fragment in the frame. The daily item builds its fragment through newInstance
                // with two strings; the others use their plain constructors.
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), btn_change_time);
                popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {

                            case R.id.gunluk:
                                btn_change_time.setText(R.string.gunluk);
                                callFragment(DailyRoofFragment.newInstance("DailyRoofFragment", "DailyRoofFragment"));
                                break;
                            case R.id.aylik:
                                btn_change_time.setText(R.string.aylik);
                                callFragment(new MonthlyRoofFragment());
                                break;
                            case R.id.yillik:
                                btn_change_time.setText(R.string.yillik);
                                callFragment(new YearlyRoofFragment());
                                break;
                            case R.id.toplam:
                                btn_change_time.setText(R.string.toplam);
                                callFragment(new TotalRoofFragment());
                                break;
                        }

                        return false;
                    }
                });
                /*Opening the Popup Menu*/
                popupMenu.show();
            }
        });



        getStatNames = globalValues.getStationnames();
        // The refresh is asynchronous, so the station lists stay empty from the clear until the
        // response arrives, and a dialog opened in that window lists no stations.
        getStationNameId();

        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
        btn_change_station = findViewById(R.id.btn_change_station);
        btn_change_station.setText(globalValues.getCurrentStationName());
        btn_change_station.setTypeface(customFont);

        btn_change_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RoofActivity.this);
                builder.setTitle(getResources().getString(R.string.select_station));
                builder.setIcon(R.drawable.earth);
                // The which index picks from this array and from the GlobalValues id and roof
                // lists at the same position, so all three must be filled in the same order, as
                // getStationNameId does.
                final String[] arrayim = getStatNames.toArray(new String[getStatNames.size()]);

                builder.setSingleChoiceItems(arrayim, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        globalValues.stationId = globalValues.getIstasyonidlist().get(which);
                        globalValues.currentStationName = arrayim[which];
                        globalValues.setStationId(globalValues.getIstasyonidlist().get(which));

                        // Only the string "true" marks a roof station, which stays here and
                        // restarts at the daily fragment. Any other value starts ModeActivity
                        // without finishing this activity.
                        if (globalValues.getIsRoofList().get(which).equals("true")) {
                            globalValues.isGes = true;
                            btn_change_station.setText(arrayim[which]);
                            callFragment(new DailyRoofFragment());
                        } else {
                            globalValues.isGes = false;
                            startActivity(new Intent(getApplicationContext(), ModeActivity.class));
                        }
                        dialog.dismiss();
                    }
                });
                //then finally create and show views
                builder.create().show();
            }
        });


        floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), floatingActionButton);

                // force the menu icons to be shown
                try {
                    // As in the other screens, reflection calls setForceShowIcon(true) on
                    // PopupMenu's private mPopup helper so the menu icons show; on failure the
                    // stack trace is printed and the menu opens without icons.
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
                                // statinfo starts a new RoofActivity when the current station is a
                                // roof station, otherwise ModeActivity.
                                if (globalValues.isGes) {
                                    startActivity(new Intent(getApplicationContext(), RoofActivity.class));
                                } else {
                                    startActivity(new Intent(getApplicationContext(), ModeActivity.class));
                                }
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


    /**
     * Fetches the stations of the company id held in GlobalValues and rebuilds three parallel
     * lists: names, station ids and isRoof strings, one entry per array row, in response order.
     */
    public void getStationNameId() {
        GlobalValues globalValues = (GlobalValues) getApplication();
        String MyCompanyId = globalValues.getCompanyID();

        // The lists are cleared before the request is sent, not when the response arrives, so a
        // failed or slow request leaves them empty.
        globalValues.getIstasyonidlist().clear();
        globalValues.getIsRoofList().clear();
        getStatNames.clear();

        String url = "https://api.monitoring.example:9811/Values/getcompanystationbyId?companyId=" + MyCompanyId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    int length = jsonArray.length();
                    // Each row must have stationId, stationName and isRoof; a JSONException ends
                    // the loop, and the rows already read are kept.
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String stationID = jsonObject1.getString("stationId");
                        String stationName = jsonObject1.getString("stationName");
                        getStatNames.add(stationName);
                        globalValues.getIstasyonidlist().add(stationID);
                        globalValues.getIsRoofList().add(jsonObject1.getString("isRoof"));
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
        }
        ) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer token is read from GlobalValues when Volley asks for the headers,
                // that is, at send time.
                GlobalValues globalValues = (GlobalValues) getApplication();
                String AUTHORIZATION="Bearer "+globalValues.getAccess_Token();
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", AUTHORIZATION);
                return params;
            }
        };

        // Queued on the app's shared request queue; the lists fill in later, when the response is
        // delivered.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);

    }


    /**
     * Replaces whatever fragment is in frameLayoutForFragments, with no back-stack entry, so Back
     * does not restore the previous fragment. commitAllowingStateLoss lets the change run even
     * after the activity state has been saved, but the change may be lost if the activity is
     * recreated.
     */
    public void callFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.frameLayoutForFragments, fragment, null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back always starts StationActivity and does not call super, so this activity is not
        // finished and stays underneath it.
        startActivity(new Intent(getApplicationContext(), StationActivity.class));
    }
}
