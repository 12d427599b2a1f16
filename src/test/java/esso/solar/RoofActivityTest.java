/*
 * Drives the rooftop screen RoofActivity and its fragments under Robolectric. It compares the
 * screen's figures, charts, legends and markers with answers read straight from the backend
 * through ask(). Tests open a rooftop station, then switch periods through the btn_change_time
 * menu, pick days, months and years, or switch stations. assertDaily and assertPeriod fetch the
 * expected answer first and then wait for the screen to match it. Numbers are compared as strings
 * after the same float parsing and DecimalFormat grouping the screens use. A static token, fetched
 * by the first ask() call, is shared by all later calls in this class.
 */
package esso.solar;

import static esso.solar.TestSupport.chooseMenu;
import static esso.solar.TestSupport.click;
import static esso.solar.TestSupport.openStation;
import static esso.solar.TestSupport.pickDay;
import static esso.solar.TestSupport.tap;
import static esso.solar.TestSupport.waitFor;
import static esso.solar.TestSupport.whenIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import esso.solar.GlobalValues.GlobalValues;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The rooftop plant screen (RoofActivity and its fragments) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoofActivityTest extends TestSupport {
    /**
     * Middle parts of backend key names. They are joined with prefixes such as end, income and
     * total to build the keys read in assertDaily and assertPeriod.
     */
    private static final String GIVEN = "GivenFromTheNetwork";
    private static final String RECEIVED = "ReceivedFromTheNetwork";
    /**
     * Token of ask(), fetched once and kept for the rest of the class because the field is static.
     */
    private static String token;

    // ---- what the user does

    @Test
    public void dailyShowsTodaysGridFlowsAndLoadsAPickedDayOnBothPages() throws Exception {
        Activity roof = open();
        // The screen writes today's date as dd.MM.yyyy, while shown(LocalDate) gives a picked day
        // as d.M.yyyy.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        assertDaily(roof, "111", today);
        // With both flows above 1, the four figures are non-zero, so a stale screen is less likely
        // to match by chance.
        LocalDate day = dayWithBothFlows("111");
        pick(roof, day);
        assertDaily(roof, "111", shown(day));
        ViewPager pager = roof.findViewById(R.id.viewPager);
        // Page 1 holds the daily line chart, which must become shown after the pick.
        pager.setCurrentItem(1);
        waitFor(() -> roof.findViewById(R.id.daily_line_chart).isShown());
    }

    @Test
    public void monthlyShowsTotalsAndDailyBarsAndLoadsThePickedMonth() throws Exception {
        Activity roof = open();
        period(roof, R.id.aylik);
        LocalDate now = LocalDate.now();
        // The expected answer is the current month's, with X labels taken from _date.
        assertPeriod(roof, R.id.monthly_bar_chart, "/Roof/GetMonthlyProduction?stationId=111&beginDate="
                + now.format(DateTimeFormatter.ofPattern("MM.yyyy")), "_date");
        LocalDate month = now.minusMonths(5);
        click(roof.findViewById(R.id.btnMonthYear));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, and the day is set only to complete the date.
        dialog.updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPeriod(roof, R.id.monthly_bar_chart, "/Roof/GetMonthlyProduction?stationId=111&beginDate="
                + month.format(DateTimeFormatter.ofPattern("MM.yyyy")), "_date");
        // The month button's text must end with a space and the picked year.
        assertTrue(((TextView) roof.findViewById(R.id.btnMonthYear)).getText().toString().endsWith(" " + month.getYear()));
    }

    @Test
    public void yearlyShowsTotalsAndMonthlyBarsAndLoadsThePickedYear() throws Exception {
        Activity roof = open();
        period(roof, R.id.yillik);
        int year = LocalDate.now().getYear();
        // Yearly bars are labelled by _dateInt, kept as the backend sends it.
        assertPeriod(roof, R.id.yearly_bar_chart, "/Roof/GetAnnualProduction/?stationId=111&beginDate=01." + year, "_dateInt");
        click(roof.findViewById(R.id.btnYear));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks January of the year two back.
        dialog.updateDate(year - 2, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPeriod(roof, R.id.yearly_bar_chart, "/Roof/GetAnnualProduction/?stationId=111&beginDate=01." + (year - 2), "_dateInt");
        // The year button must show the picked year.
        assertEquals(String.valueOf(year - 2), ((TextView) roof.findViewById(R.id.btnYear)).getText().toString());
    }

    @Test
    public void totalShowsTotalsAndYearlyBars() throws Exception {
        Activity roof = open();
        period(roof, R.id.toplam);
        // The total query sends no date, only the station.
        assertPeriod(roof, R.id.total_bar_chart, "/Roof/GetTotalProduction/?stationId=111", "_dateInt");
    }

    /** Each legend names its data sets by what they hold; a tap shows that x position's values. */
    @Test
    public void legendsNameTheDataSetsAndMarkersShowTheTappedValues() throws Exception {
        Activity roof = open();
        String given = roof.getString(R.string.sebekeye_verilen);
        String received = roof.getString(R.string.sebekeden_alinan);
        Chart<?> line = loaded(roof, R.id.daily_line_chart);
        // The line chart's four data sets are, in order, gunlukac, received, daily consumption and
        // given.
        assertEquals(Arrays.asList(roof.getString(R.string.gunlukac), received, roof.getString(R.string.daily_consumption), given),
                labels(line));
        tap(line, 12);
        // The marker lists given before consumption, so it reads sets 0, 1, 3 and 2 in that order.
        // Each value is String.valueOf of the float entry.
        assertEquals(roof.getString(R.string.tarih) + " : 12:00 \n" + roof.getString(R.string.gunlukac) + " : " + value(line, 0, 12)
                + " kW \n" + received + " : " + value(line, 1, 12) + " kWh \n" + given + " : " + value(line, 3, 12) + " kWh \n"
                + roof.getString(R.string.daily_consumption) + " : " + value(line, 2, 12) + " kWh", marker(line));
        // Each row holds the period menu item, its bar chart and the string heading its marker.
        int[][] periods = {{R.id.aylik, R.id.monthly_bar_chart, R.string.gun}, {R.id.yillik, R.id.yearly_bar_chart, R.string.aybaslik},
                {R.id.toplam, R.id.total_bar_chart, R.string.yilbaslik}};
        for (int[] period : periods) {
            period(roof, period[0]);
            Chart<?> bars = loaded(roof, period[1]);
            // Every period's bars hold given first and received second.
            assertEquals(Arrays.asList(given, received), labels(bars));
            tap(bars, 0);
            // Tapping x 0 must show the first X label, then both values in kWh.
            assertEquals(roof.getString(period[2]) + " : " + bars.getData().getXVals().get(0) + " \n" + given + " : " + value(bars, 0, 0)
                    + " kWh \n" + received + " : " + value(bars, 1, 0) + " kWh", marker(bars));
        }
    }

    /** The dialog lists the company's stations with their own rooftop flags (the group's list is shorter). */
    @Test
    public void stationSwitchShowsAnotherRoofDailyAndOpensModeActivityForAPlainPlant() throws Exception {
        Activity roof = open();
        // A second rooftop station reloads this screen with station 112's day and relabels
        // btn_change_station.
        pickStation(roof, "Vismia Roof");
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        assertDaily(roof, "112", today);
        assertEquals("Vismia Roof", ((TextView) roof.findViewById(R.id.btn_change_station)).getText().toString());
        // A plain station instead starts ModeActivity and sets the app's station id to 101.
        pickStation(roof, "Konya GES 1");
        assertEquals(ModeActivity.class.getName(), shadowOf(roof).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", ((GlobalValues) roof.getApplication()).getStationId());
    }

    @Test
    public void stationMenuOpensEachStationScreen() throws Exception {
        Activity roof = open();
        Object[][] items = {{R.id.detay, StationDetail.class}, {R.id.statinfo, RoofActivity.class}, {R.id.prgraph, Performance.class},
                {R.id.invperf, InvPerformance.class}, {R.id.inverter, InverterActivity.class}, {R.id.alarms, Alarms.class},
                {R.id.meteoroloji, MeteorologyActivity.class}, {R.id.gruplar, CompanyActivity.class}};
        for (Object[] item : items) {
            chooseMenu(roof.findViewById(R.id.fab), (Integer) item[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass checks only its
            // own menu item.
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(roof).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- rules

    /** The pager's pages belong to the daily fragment, so a pick after another period still fills them. */
    @Test
    public void dayPickAfterComingBackToDailyLoadsBothPages() throws Exception {
        Activity roof = open();
        LocalDate day = dayWithBothFlows("111");
        // The first pick is loaded on the day before, so the later pick must change what the pages
        // show.
        pick(roof, day.minusDays(1));
        assertDaily(roof, "111", shown(day.minusDays(1)));
        period(roof, R.id.aylik);
        period(roof, R.id.gunluk);
        pick(roof, day);
        // After the detour through the monthly period, the new pick must still fill both daily
        // pages.
        assertDaily(roof, "111", shown(day));
    }

    /** Answers that come after the user left their view (for another period) are dropped; the daily view loads again. */
    @Test
    public void answersArrivingAfterThePeriodIsLeftAreDropped() throws Exception {
        Activity roof = open();
        LocalDate day = LocalDate.now().minusDays(1);
        pick(roof, day);
        // Walks monthly, yearly, total and back to daily straight through the popup's listener,
        // without waiting for any answer in between.
        for (int item : new int[] {R.id.aylik, R.id.yillik, R.id.toplam, R.id.gunluk}) {
            roof.findViewById(R.id.btn_change_time).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
            ((RoofActivity) roof).getSupportFragmentManager().executePendingTransactions();
        }
        // The daily view must end on the picked day's answer, not on data from the periods passed
        // through.
        assertDaily(roof, "111", shown(day));
    }

    // ---- helpers

    private static Activity open() throws Exception {
        // Opens a fixed company, group and rooftop station as the demo user.
        return openStation("demo", "Anatolia Energy", "Hybrid Roofs", "Hybrid Roof A");
    }

    /** The diagram page's four figures and the chart page's four lines show the backend's day. */
    private static void assertDaily(Activity roof, String station, String day) throws Exception {
        // reqDate is sent in the form the screen shows, so the expected answer is for the same
        // day.
        JSONObject answer = new JSONObject(ask("/Roof/GetLineChartSimple?stationId=" + station + "&reqDate=" + day));
        // Both income figures use the symbol of the given-income key.
        String money = answer.getString("incomeGivenFromTheNetworkSymbol");
        eventually(() -> texts(roof, R.id.tv_endGivenFromTheNetwork, R.id.tv_endGivenFromTheNetworkIncome,
                R.id.tv_endReceivedFromTheNetwork, R.id.tv_endReceivedFromTheNetworkIncome),
                Arrays.asList(shown(answer, "end" + GIVEN) + " kWh", shown(answer, "income" + GIVEN) + " " + money,
                        shown(answer, "end" + RECEIVED) + " kWh", shown(answer, "income" + RECEIVED) + " " + money));
        // The line chart's description holds the day string itself.
        eventually(() -> ((Chart<?>) roof.findViewById(R.id.daily_line_chart)).getDescription(), day);
        Chart<?> chart = loaded(roof, R.id.daily_line_chart);
        JSONArray list = answer.getJSONArray("listOzet");
        assertEquals(column(list, "date"), chart.getData().getXVals());
        String[] keys = {"dailyProduction", "receivedFromTheNetwork", "consumption", "givenFromTheNetwork"};
        for (int set = 0; set < keys.length; set++) {
            // Sets 0 to 3 must hold these keys in this order. The key doubles as the failure
            // message.
            assertEquals(keys[set], column(list, keys[set]), values(chart, set));
        }
    }

    /** The four totals and the bars of given and received energy show the backend's period. */
    private static void assertPeriod(Activity roof, int chartId, String path, String xKey) throws Exception {
        JSONObject answer = new JSONObject(ask(path));
        // Each total also has a key with the Symbol suffix, appended after the formatted number.
        String[] totals = {"total" + GIVEN + "Energy", "totalIncome" + GIVEN + "Energy", "total" + RECEIVED + "Energy",
            "totalIncome" + RECEIVED + "Energy"};
        List<String> expected = new ArrayList<>();
        for (String total : totals) {
            expected.add(shown(answer, total) + " " + answer.getString(total + "Symbol"));
        }
        eventually(() -> texts(roof, R.id.tv_endGivenFromTheNetwork, R.id.tv_endGivenFromTheNetworkIncome,
                R.id.tv_endReceivedFromTheNetwork, R.id.tv_endReceivedFromTheNetworkIncome), expected);
        Chart<?> chart = loaded(roof, chartId);
        JSONArray list = answer.getJSONArray("listPR");
        List<String> x = new ArrayList<>();
        for (String label : column(list, xKey)) {
            // Daily bars are labelled by characters 8 and 9 of _date, while _dateInt labels stay
            // as they are.
            x.add(xKey.equals("_date") ? label.substring(8, 10) : label);
        }
        assertEquals(x, chart.getData().getXVals());
        assertEquals(column(list, "_givenFromTheNetworkEnergy"), values(chart, 0));
        assertEquals(column(list, "_receivedFromTheNetworkEnergy"), values(chart, 1));
    }

    private static void period(Activity roof, int itemId) {
        chooseMenu(roof.findViewById(R.id.btn_change_time), itemId);
    }

    /** Picks the day once the loads are done: the calendar is there when the daily page is. */
    private static void pick(Activity roof, LocalDate day) {
        // whenIdle comes first so the calendar exists before the pick.
        whenIdle();
        pickDay((CollapsibleCalendar) roof.findViewById(R.id.calendarView), day);
    }

    /** A picked day as the daily view sends it (d.M.yyyy). */
    private static String shown(LocalDate day) {
        // No zero padding, for example the 5th of March gives 5.3.<year>.
        return day.getDayOfMonth() + "." + day.getMonthValue() + "." + day.getYear();
    }

    private static void pickStation(Activity roof, String name) {
        GlobalValues globalValues = (GlobalValues) roof.getApplication();
        // Waits until the app knows the station, so the dialog lists it.
        waitFor(() -> globalValues.getStationnames().contains(name));
        click(roof.findViewById(R.id.btn_change_station));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (name.equals(dialog.getListView().getAdapter().getItem(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached only when no dialog item equals name.
        throw new AssertionError(name + " is not in the station dialog");
    }

    /** A day before today when the plant both gave energy to the grid and took some from it. */
    private static LocalDate dayWithBothFlows(String station) throws Exception {
        // Steps back one day at a time from yesterday. reqDate here is LocalDate.toString, the ISO
        // form.
        for (LocalDate day = LocalDate.now().minusDays(1); ; day = day.minusDays(1)) {
            JSONObject answer = new JSONObject(ask("/Roof/GetLineChartSimple?stationId=" + station + "&reqDate=" + day));
            // Both end totals must exceed 1.
            if (answer.getDouble("end" + GIVEN) > 1 && answer.getDouble("end" + RECEIVED) > 1) {
                return day;
            }
        }
    }

    /** Waits until the value equals the expected one, then compares them. */
    private static void eventually(Supplier<Object> actual, Object expected) {
        try {
            // Unlike await in ModeActivityTest, nothing is rethrown, so a value that matches on
            // the last read after the wait passes.
            waitFor(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    private static Chart<?> loaded(Activity roof, int chartId) {
        // The chart view may be absent while its fragment is still being attached, so both checks
        // are needed.
        waitFor(() -> roof.findViewById(chartId) != null && ((Chart<?>) roof.findViewById(chartId)).getData() != null);
        return roof.findViewById(chartId);
    }

    private static List<String> texts(Activity roof, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            View view = roof.findViewById(id);
            // A missing view reads as null instead of throwing, so the list simply differs until
            // the fragment appears.
            texts.add(view == null ? null : ((TextView) view).getText().toString());
        }
        return texts;
    }

    /** A number as the screens show it (the app parses it as a float). */
    private static String shown(JSONObject answer, String key) throws Exception {
        // Uses the same float parsing and DecimalFormat pattern as figure() in ModeActivityTest.
        return new DecimalFormat("###,###.###").format(Float.parseFloat(answer.getString(key)));
    }

    private static List<String> column(JSONArray list, String key) throws Exception {
        List<String> column = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            String value = list.getJSONObject(i).getString(key);
            // Date keys stay raw. Numbers go through Float.parseFloat and String.valueOf, so
            // "3.50" becomes "3.5" and "2" becomes "2.0", matching values().
            column.add(key.startsWith("_date") || key.equals("date") ? value : String.valueOf(Float.parseFloat(value)));
        }
        return column;
    }

    private static List<String> values(Chart<?> chart, int set) {
        IDataSet<?> dataSet = ((ChartData<?>) chart.getData()).getDataSetByIndex(set);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            // Each entry's float is put through String.valueOf, the same form column() produces.
            values.add(String.valueOf(dataSet.getEntryForIndex(i).getVal()));
        }
        return values;
    }

    private static String value(Chart<?> chart, int set, int xIndex) {
        // Indexes entries by position, so xIndex must be below the set's entry count.
        return values(chart, set).get(xIndex);
    }

    private static List<String> labels(Chart<?> chart) {
        List<String> labels = new ArrayList<>();
        for (Object set : ((ChartData<?>) chart.getData()).getDataSets()) {
            // Legend labels in data-set order.
            labels.add(((IDataSet<?>) set).getLabel());
        }
        return labels;
    }

    private static String marker(Chart<?> chart) {
        // The marker's text as last set by a tap.
        return ((TextView) chart.getMarkerView().findViewById(R.id.tvContent)).getText().toString();
    }

    /** Asks the backend stand-in directly, with a token of its own. */
    private static String ask(String path) throws Exception {
        // Logs in once with a password grant and caches access_token for the rest of the class.
        if (token == null) {
            HttpURLConnection login = (HttpURLConnection) new URL("https://127.0.0.1:9811/token").openConnection();
            login.setDoOutput(true);
            login.getOutputStream().write("grant_type=password&username=demo&password=demo123".getBytes(StandardCharsets.UTF_8));
            token = new JSONObject(read(login.getInputStream())).getString("access_token");
        }
        // path already starts with a slash and carries its own query.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://127.0.0.1:9811" + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return read(connection.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
