/*
 * Hosts the daily roof screen: a collapsible calendar picks the day, two swipeable pages (a
 * diagram and the line chart) show its data, and four text fields show the day's grid totals and
 * incomes. The chosen day is kept in the GlobalValues application object, which the chart page
 * reads when its view is created. At start and on every day selection, the fragment stores the
 * date there, rebuilds the pager so the pages load again, and sends the same request as the chart
 * page to fill in the totals.
 */
package esso.solar.Fragments;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.shrikanthravi.collapsiblecalendarview.data.Day;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import esso.solar.GlobalValues.GlobalValues;
import esso.solar.Mysingleton;
import esso.solar.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRoofFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Holds the day as text: today as padded dd.MM.yyyy at start, or the calendar's day.month.year
     * after a selection.
     */
    private String currentDateAndTime;

    private ProgressDialog pDialog;
    private String stationId;

    /**
     * Stores both strings as fragment arguments, as the chart page does.
     */
    public static DailyRoofFragment newInstance(String param1, String param2) {
        DailyRoofFragment fragment = new DailyRoofFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DailyRoofFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The shared date is set before the totals are requested and before the pager builds its
     * pages, since both read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_daily_roof, container, false);

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // Final so the calendar listener below can read the selected day from it.
        final CollapsibleCalendar collapsibleCalendarView = view.findViewById(R.id.calendarView);

        final GlobalValues globalValues = (GlobalValues) getActivity().getApplication();
        stationId = globalValues.getStationId();

        currentDateAndTime = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Only a missing date is replaced with today; a day chosen earlier is kept.
        if (globalValues.gunluktarih==null){
            globalValues.setGunluktarih(currentDateAndTime);
        }
        getLineChartData(globalValues.getGunluktarih());


        // Two pages: the diagram first and the chart second.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        viewPager.invalidate();


        TabLayout tabLayout = view.findViewById(R.id.tabDots);
        // Passing true makes the dot tabs follow the pager when its adapter is replaced on each
        // day selection.
        tabLayout.setupWithViewPager(viewPager, true);

        collapsibleCalendarView.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                // The calendar's month is shifted by one, and day and month are not zero-padded,
                // so day 5 with month value 2 gives "5.3." followed by the year, unlike the padded
                // form used at start.
                Day day = collapsibleCalendarView.getSelectedDay();
                currentDateAndTime = day.getDay()+"."+(day.getMonth()+1)+"."+day.getYear();
                // Written straight to the shared field so the pages built next read the new day.
                globalValues.gunluktarih = currentDateAndTime;


                // A new adapter makes the pager set its pages up again, so the chart page loads
                // the newly stored date when its view is created.
                viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
                // Reloads the totals for the same new date.
                getLineChartData(globalValues.getGunluktarih());
            }

            // The other calendar events need no action here.
            @Override
            public void onItemClick(@NonNull View view) {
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

        return view;
    }

    /**
     * Sends the same request as the chart page but reads only the top-level totals, not listOzet.
     */
    public void getLineChartData(String date){
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage(getResources().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();

        String url = "https://www.roofdata.example:9811/Roof/GetLineChartSimple?stationId=" + stationId+"&reqDate="+date;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        // A null view means this fragment's view is gone, so the text fields below
                        // cannot be found.
                        if (getView() == null) {
                            return;
                        }
                        try {
                            // The font is loaded from assets again on each response.
                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Caviar_Dreams_Bold.ttf");
                            JSONObject jsonObject = new JSONObject(response);

                            // Groups thousands and keeps up to three decimals using the default
                            // locale's symbols. For example, 1234.5 gives "1,234.5" where the
                            // grouping mark is a comma, and 0 gives "0".
                            DecimalFormat dfByn = new DecimalFormat("###,###.###");
                            // Each total falls back to "0" when its JSON value is null, because
                            // getString returns the text "null" for it; a missing key throws
                            // JSONException instead.
                            String endGivenFTN = !"null".equals(jsonObject.getString("endGivenFromTheNetwork"))?jsonObject.getString("endGivenFromTheNetwork"):"0";
                            String endReceivedFTN = !"null".equals(jsonObject.getString("endReceivedFromTheNetwork"))?jsonObject.getString("endReceivedFromTheNetwork"):"0";
                            String incomeGivenFTN = !"null".equals(jsonObject.getString("incomeGivenFromTheNetwork"))?jsonObject.getString("incomeGivenFromTheNetwork"):"0";
                            String incomeReceivedFTN = !"null".equals(jsonObject.getString("incomeReceivedFromTheNetwork"))?jsonObject.getString("incomeReceivedFromTheNetwork"):"0";
                            // The currency symbols are appended as received.
                            String symbolOfIncomeGiven = jsonObject.getString("incomeGivenFromTheNetworkSymbol");
                            String symbolOfIncomeReceived = jsonObject.getString("incomeReceivedFromTheNetworkSymbol");

                            // Values are parsed as float before formatting, so an income of "0"
                            // with symbol S becomes "0 S".
                            String str_endGivenFromTheNetwork = dfByn.format(Float.parseFloat(endGivenFTN));
                            String str_endReceivedFromTheNetwork = dfByn.format(Float.parseFloat(endReceivedFTN));
                            String str_incomeGivenFromTheNetwork = dfByn.format(Float.parseFloat(incomeGivenFTN)) + " " + symbolOfIncomeGiven;
                            String str_incomeReceivedFromTheNetwork = dfByn.format(Float.parseFloat(incomeReceivedFTN)) + " " + symbolOfIncomeReceived;

                            // Views are looked up at response time from getView, which the check
                            // above has confirmed is not null.
                            TextView tv_endGivenFromTheNetwork = getView().findViewById(R.id.tv_endGivenFromTheNetwork);
                            TextView tv_endReceivedFromTheNetwork = getView().findViewById(R.id.tv_endReceivedFromTheNetwork);
                            TextView tv_endGivenFromTheNetworkIncome = getView().findViewById(R.id.tv_endGivenFromTheNetworkIncome);
                            TextView tv_endReceivedFromTheNetworkIncome = getView().findViewById(R.id.tv_endReceivedFromTheNetworkIncome);

                            // The energy totals get a kWh suffix; the incomes carry their own
                            // symbol instead.
                            tv_endGivenFromTheNetwork.setText(str_endGivenFromTheNetwork + " kWh");
                            tv_endGivenFromTheNetwork.setTypeface(tf);
                            tv_endReceivedFromTheNetwork.setText(str_endReceivedFromTheNetwork + " kWh");
                            tv_endReceivedFromTheNetwork.setTypeface(tf);
                            tv_endGivenFromTheNetworkIncome.setText(str_incomeGivenFromTheNetwork);
                            tv_endGivenFromTheNetworkIncome.setTypeface(tf);
                            tv_endReceivedFromTheNetworkIncome.setText(str_incomeReceivedFromTheNetwork);
                            tv_endReceivedFromTheNetworkIncome.setTypeface(tf);

                        } catch (JSONException e) {
                            // Parse errors are only printed; the text fields keep their earlier
                            // values.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors close the dialog and log one fixed message.
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");
            }
        }){
            // Read at send time: the current access token is sent as a Bearer Authorization
            // header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                GlobalValues lv = (GlobalValues)getActivity().getApplication();
                String token = lv.getAccess_Token();
                String auth = "Bearer "+ token;
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                params.put("Authorization",auth);
                return params;
            }
        };

        // The request is queued through Mysingleton with the application context.
        Mysingleton.getInstance(getActivity().getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Supplies the pager's two pages by position; each getItem call creates a new fragment
     * instance.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as out of date whenever the adapter's data set
            // changes, so pages are rebuilt rather than kept.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the diagram and 1 the chart; the default branch is not reached while
            // getCount returns 2.
            switch(position) {
                case 0:
                    return DailyRoofDiagramFragment.newInstance("DailyRoofDiagramFragment", "Fragment 1");
                case 1:
                    return DailyRoofChartFragment.newInstance("DailyRoofDiagramFragment", "Fragment 1");
                default:
                    return DailyRoofDiagramFragment.newInstance("DailyRoofDiagramFragment", "Default 1");
            }
        }

        @Override
        public int getCount() {
            // Must match the cases above; a higher count without a new case would show the diagram
            // again at the extra positions.
            return 2;
        }
    }
}
