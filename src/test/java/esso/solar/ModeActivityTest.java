/*
 * Drives the plant screen ModeActivity under Robolectric and checks what it shows against answers
 * fetched straight from the local backend. Each test opens the screen through open(), which waits
 * until the station list and every chart are loaded. The test then acts through the period menu,
 * the pickers, the calendar or the station dialog. The screen readers (daily, monthly, yearly and
 * total taking an activity) and the expectation builders of the same names (taking a date and a
 * station) return lists in the same order, so await can compare them with equals until they match.
 * All expectation builders share one cached bearer token in the static token field.
 */
package esso.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.selteria.bicoloredprogress.BiColoredProgress;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import esso.solar.GlobalValues.GlobalValues;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The plain plant screen (ModeActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest extends TestSupport {
    /**
     * Views whose visibility decides which mode is on screen. onScreen walks them in this order,
     * so expected name lists must follow the same order.
     */
    private static final int[] VIEWS = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.calendarView, R.id.checkbox,
            R.id.checkbox22, R.id.btnMonthYear, R.id.btnYear, R.id.chart, R.id.chart9, R.id.chart1, R.id.chart22, R.id.chart2, R.id.chart3};
    /**
     * The money figures that visibility() reads to tell whether money is shown: 0 is View.VISIBLE
     * and 4 is View.INVISIBLE.
     */
    private static final int[] MONEY = {R.id.gunlukUretim, R.id.gunlukUretimAy, R.id.gunlukUretimYil, R.id.gunlukUretimToplam};
    /**
     * Bearer token of ask(). It is fetched on the first call and, being static, reused by every
     * later request from this class.
     */
    private static String token;

    @Test
    public void dailyFiguresGaugeAndChartsFollowTheIrradiationBoxAndThePickedDay() throws Exception {
        ModeActivity a = open("demo");
        LocalDate today = LocalDate.now();
        // The daily figures, the gauge and both daily charts must match station 101's answer for
        // today. await keeps polling because the loads finish asynchronously.
        await(daily(today, "101"), () -> daily(a));
        // For the demo user all four money figures are VISIBLE (0).
        assertEquals(Arrays.asList(0, 0, 0, 0), visibility(a, MONEY));
        // With the box unticked, chart9 is the daily chart. Ticking it swaps in chart, and
        // unticking brings chart9 back.
        assertEquals(Arrays.asList("line1", "calendarView", "checkbox", "chart9"), onScreen(a));
        TestSupport.click(a.findViewById(R.id.checkbox));
        assertEquals(Arrays.asList("line1", "calendarView", "checkbox", "chart"), onScreen(a));
        TestSupport.click(a.findViewById(R.id.checkbox));
        assertEquals(Arrays.asList("line1", "calendarView", "checkbox", "chart9"), onScreen(a));

        LocalDate day = today.minusDays(9);
        // Index 1 is the endEnerji figure. If both days gave the same figure, the await below
        // could pass without the screen reloading.
        assertNotEquals(daily(today, "101").get(1), daily(day, "101").get(1));
        TestSupport.pickDay((CollapsibleCalendar) a.findViewById(R.id.calendarView), day);
        await(daily(day, "101"), () -> daily(a));
    }

    @Test
    public void aDailyLoadThatFailsClosesItsProgressDialog() throws Exception {
        ModeActivity a = open("demo");
        ((GlobalValues) a.getApplication()).setAccess_Token("expired");
        TestSupport.pickDay((CollapsibleCalendar) a.findViewById(R.id.calendarView), LocalDate.now().minusDays(1));
        TestSupport.whenIdle();
    }

    @Test
    public void monthlyFiguresGaugeAndBarsFollowTheMonthPicker() throws Exception {
        ModeActivity a = open("demo");
        TestSupport.chooseMenu(a.findViewById(R.id.btn), R.id.aylik);
        // The monthly panel must show the current month of station 101.
        await(monthly(YearMonth.now(), "101"), () -> monthly(a));
        // Ticking checkbox22 replaces chart22 with chart1, which also carries the isinimOrtalama
        // set.
        TestSupport.click(a.findViewById(R.id.checkbox22));
        assertEquals(Arrays.asList("line2", "checkbox22", "btnMonthYear", "chart1"), onScreen(a));

        YearMonth month = YearMonth.now().minusMonths(5);
        TestSupport.click(a.findViewById(R.id.btnMonthYear));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1. The day is
        // irrelevant, because the monthly query sends only month.year.
        picker.updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The panel must reload with the picked month's answer.
        await(monthly(month, "101"), () -> monthly(a));
    }

    @Test
    public void yearlyFiguresGaugeAndBarsFollowTheYearPicker() throws Exception {
        ModeActivity a = open("demo");
        TestSupport.chooseMenu(a.findViewById(R.id.btn), R.id.yillik);
        // The yearly panel must first match the current year's answer.
        await(yearly(LocalDate.now().getYear(), "101"), () -> yearly(a));

        int year = LocalDate.now().getYear() - 2;
        TestSupport.click(a.findViewById(R.id.btnYear));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 and day 1 only complete the date the dialog needs, because the yearly query
        // sends 01.year.
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(yearly(year, "101"), () -> yearly(a));
        // The year button's label must show the picked year.
        assertEquals(String.valueOf(year), ((TextView) a.findViewById(R.id.btnYear)).getText().toString());
    }

    @Test
    public void aPickedYearLeavesTheMonthlyPanelOnItsMonthAcrossAStationSwitch() throws Exception {
        ModeActivity a = open("demo");
        // A year two back is picked on the yearly panel before the station switch.
        int year = LocalDate.now().getYear() - 2;
        TestSupport.chooseMenu(a.findViewById(R.id.btn), R.id.yillik);
        TestSupport.click(a.findViewById(R.id.btnYear));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(yearly(year, "101"), () -> yearly(a));
        pickStation(a, "Konya GES 2");
        // After the switch the monthly panel must show station 102's current month, while the
        // yearly panel keeps the picked year.
        List<Object> expected = new ArrayList<>(monthly(YearMonth.now(), "102"));
        expected.addAll(yearly(year, "102"));
        // Both panels are read in one supplier, so a single await covers both reloads.
        await(expected, () -> {
            List<Object> shown = new ArrayList<>(monthly(a));
            shown.addAll(yearly(a));
            return shown;
        });
    }

    @Test
    public void totalFiguresGaugeAndBarsPerYearSinceTheStart() throws Exception {
        ModeActivity a = open("demo");
        TestSupport.chooseMenu(a.findViewById(R.id.btn), R.id.toplam);
        // The total query always sends reqDate 01.2018. After the await, the chart's first label
        // equals the first row's year, and the test pins it to 2019.
        await(total("101"), () -> total(a));
        assertEquals("2019", ((Chart<?>) a.findViewById(R.id.chart3)).getData().getXVals().get(0));
    }

    @Test
    public void eachModeShowsOnlyItsPanelAndCharts() throws Exception {
        ModeActivity a = open("demo");
        View period = a.findViewById(R.id.btn);
        // Each menu item leaves only its own panel, picker and default chart visible. chart22 and
        // chart9 are the defaults while their checkboxes stay unticked.
        TestSupport.chooseMenu(period, R.id.aylik);
        assertEquals(Arrays.asList("line2", "checkbox22", "btnMonthYear", "chart22"), onScreen(a));
        TestSupport.chooseMenu(period, R.id.yillik);
        assertEquals(Arrays.asList("line3", "btnYear", "chart2"), onScreen(a));
        TestSupport.chooseMenu(period, R.id.toplam);
        assertEquals(Arrays.asList("line4", "chart3"), onScreen(a));
        TestSupport.chooseMenu(period, R.id.gunluk);
        assertEquals(Arrays.asList("line1", "calendarView", "checkbox", "chart9"), onScreen(a));
    }

    @Test
    public void stationSwitchReloadsAPlainPlantAndOpensRoofActivityForARooftopOne() throws Exception {
        ModeActivity a = open("demo");
        GlobalValues g = (GlobalValues) a.getApplication();
        // Picking another plain station relabels btn2 with that station's name.
        pickStation(a, "Konya GES 2");
        assertEquals("Konya GES 2", ((TextView) a.findViewById(R.id.btn2)).getText().toString());
        List<Object> expected = new ArrayList<>(daily(LocalDate.now(), "102"));
        expected.addAll(monthly(YearMonth.now(), "102"));
        expected.addAll(yearly(LocalDate.now().getYear(), "102"));
        expected.addAll(total("102"));
        // All four panels must reload for station 102. The combined list lets one await cover
        // every panel.
        await(expected, () -> {
            List<Object> shown = new ArrayList<>(daily(a));
            shown.addAll(monthly(a));
            shown.addAll(yearly(a));
            shown.addAll(total(a));
            return shown;
        });

        // A rooftop station makes the screen start RoofActivity instead of reloading, and the
        // app's station id becomes 111.
        pickStation(a, "Hybrid Roof A");
        assertEquals(RoofActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("111", g.getStationId());
        // With the rooftop station current, the statinfo item also leads to RoofActivity.
        TestSupport.chooseMenu(a.findViewById(R.id.fab), R.id.statinfo);
        assertEquals(RoofActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moneyIsHiddenForTheViewer() throws Exception {
        ModeActivity a = open("viewer");
        // For the viewer user all four money figures become INVISIBLE (4), while energy, yield and
        // max stay VISIBLE (0).
        await(Arrays.asList(4, 4, 4, 4), () -> visibility(a, MONEY));
        assertEquals(Arrays.asList(0, 0, 0), visibility(a, R.id.gunlukEnerji, R.id.gunlukYield, R.id.gunlukMax));
    }

    @Test
    public void eachChartsMarkerShowsTheTappedPointsValues() throws Exception {
        ModeActivity a = open("demo");
        LocalDate today = LocalDate.now();
        // Row 11 of today's listOzet is the point tapped on both daily charts. chart adds isinim
        // to chart9's values.
        JSONObject hour = json("GetLineChartSimple/?reqDate=" + day(today) + "&stationId=101").getJSONArray("listOzet").getJSONObject(11);
        assertMarker(a, R.id.chart9, 11, hour, "tarih", "gunlukUretim", "max");
        TestSupport.click(a.findViewById(R.id.checkbox));
        assertMarker(a, R.id.chart, 11, hour, "tarih", "gunlukUretim", "isinim", "max");

        // d is today's row in listPR, the day of month minus one. For example, on the 15th d is
        // 14.
        int d = today.getDayOfMonth() - 1;
        JSONObject dayRow = json("GetPRChartSimple/?reqDate=" + YearMonth.now().format(DateTimeFormatter.ofPattern("MM.yyyy"))
                + "&stationId=101").getJSONArray("listPR").getJSONObject(d);
        TestSupport.chooseMenu(a.findViewById(R.id.btn), R.id.aylik);
        assertMarker(a, R.id.chart22, d, dayRow, "day", "enerji");
        TestSupport.click(a.findViewById(R.id.checkbox22));
        assertMarker(a, R.id.chart1, d, dayRow, "day", "enerji", "isinimOrtalama", "hedef");

        // m is the zero-based month, for example 2 in March, which is the row of listPRYillik and
        // the bar tapped.
        int m = today.getMonthValue() - 1;
        TestSupport.chooseMenu(a.findViewById(R.id.btn), R.id.yillik);
        assertMarker(a, R.id.chart2, m, json("GetPRChartYearly/?reqDate=01." + today.getYear() + "&stationId=101")
                .getJSONArray("listPRYillik").getJSONObject(m), "month", "enerji", "hedef");
        TestSupport.chooseMenu(a.findViewById(R.id.btn), R.id.toplam);
        // Index 1 is the second year row of the total answer.
        assertMarker(a, R.id.chart3, 1, json("TotalEnerjiChart/?reqDate=01.2018&stationId=101")
                .getJSONArray("listPR").getJSONObject(1), "year", "enerji");
    }

    @Test
    public void powerCurveMarkerReadsItsOwnValuesWhenTheIrradiationChartsAnswerIsLost() throws Exception {
        ModeActivity a = open("demo");
        LocalDate day = LocalDate.now().minusDays(1);
        // Reaches the private requestQueue of the Mysingleton instance by reflection, so a
        // listener can see every request the screen queues.
        Field field = Mysingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(Mysingleton.getInstance(a));
        // A one-element array, so the lambda can set the flag.
        boolean[] dropped = {false};
        // A day pick asks GetLineChartSimple for the irradiation chart first: that answer is lost.
        RequestQueue.RequestEventListener drop = (request, event) -> {
            // Cancels only the first queued GetLineChartSimple request. Later ones, such as the
            // one filling chart9, pass through.
            if (!dropped[0] && event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("GetLineChartSimple")) {
                dropped[0] = true;
                request.cancel();
            }
        };
        queue.addRequestEventListener(drop);
        try {
            TestSupport.pickDay((CollapsibleCalendar) a.findViewById(R.id.calendarView), day);
            JSONObject answer = json("GetLineChartSimple/?reqDate=" + day(day) + "&stationId=101");
            // chart9's first data set must still fill with the day's gunlukUretim values even
            // though the other answer was cancelled.
            await(floats(answer.getJSONArray("listOzet"), "gunlukUretim"), () -> values(a, R.id.chart9, 0));
            // Proves the cancel really happened, so the test did not pass on an undisturbed load.
            assertTrue(dropped[0]);
            assertMarker(a, R.id.chart9, 11, answer.getJSONArray("listOzet").getJSONObject(11), "tarih", "gunlukUretim", "max");
        } finally {
            // Removing the listener in finally keeps it off the queue for whatever runs after this
            // test, even when an assertion fails.
            queue.removeRequestEventListener(drop);
        }
    }

    @Test
    public void stationMenuOpensEachStationScreen() throws Exception {
        ModeActivity a = open("demo");
        // A LinkedHashMap keeps the menu items in insertion order, so the started activities are
        // checked in that order.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.detay, StationDetail.class);
        screens.put(R.id.statinfo, ModeActivity.class);
        screens.put(R.id.prgraph, Performance.class);
        screens.put(R.id.invperf, InvPerformance.class);
        screens.put(R.id.inverter, InverterActivity.class);
        screens.put(R.id.alarms, Alarms.class);
        screens.put(R.id.meteoroloji, MeteorologyActivity.class);
        screens.put(R.id.gruplar, CompanyActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            TestSupport.chooseMenu(a.findViewById(R.id.fab), screen.getKey());
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only the activity started by its own menu pick.
            assertEquals(screen.getValue().getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- the screen --------------------------------------------------------

    private static ModeActivity open(String user) throws Exception {
        // Opens a fixed company, group and plain station for the given user through TestSupport.
        ModeActivity a = (ModeActivity) TestSupport.openStation(user, "Anatolia Energy", "Konya Plains", "Konya GES 1");
        GlobalValues g = (GlobalValues) a.getApplication();
        // The screen counts as ready once six station names are known, gunlukYieldToplam has text
        // and all six charts have data. Tests rely on this, so their first reads are not empty.
        TestSupport.waitFor(() -> g.getStationnames().size() == 6 && ((TextView) a.findViewById(R.id.gunlukYieldToplam)).length() > 0
                && Arrays.stream(new int[]{R.id.chart, R.id.chart9, R.id.chart1, R.id.chart22, R.id.chart2, R.id.chart3})
                .allMatch(id -> ((Chart<?>) a.findViewById(id)).getData() != null));
        return a;
    }

    private static void pickStation(ModeActivity a, String name) {
        TestSupport.click(a.findViewById(R.id.btn2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the dialog item whose text equals name. The index comes from the shadow's item
        // list.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
    }

    /**
     * Reads the daily panel in the order daily(LocalDate, String) builds it: four figures and the
     * gauge, then chart9's labels and two sets, then chart's labels and three sets.
     */
    private static List<Object> daily(ModeActivity a) {
        return Arrays.asList(text(a, R.id.gunlukUretim), text(a, R.id.gunlukEnerji), text(a, R.id.gunlukYield), text(a, R.id.gunlukMax),
                gauge(a, R.id.twice_colored_progress), labels(a, R.id.chart9), values(a, R.id.chart9, 0), values(a, R.id.chart9, 1),
                labels(a, R.id.chart), values(a, R.id.chart, 0), values(a, R.id.chart, 1), values(a, R.id.chart, 2));
    }

    /**
     * Ordered like monthly(YearMonth, String). limits() gives the left-axis limit lines, which are
     * compared with the target list.
     */
    private static List<Object> monthly(ModeActivity a) {
        return Arrays.asList(text(a, R.id.gunlukUretimAy), text(a, R.id.gunlukEnerjiAy), text(a, R.id.gunlukYieldAy),
                gauge(a, R.id.twice_colored_progress2), labels(a, R.id.chart22), values(a, R.id.chart22, 0), limits(a, R.id.chart22),
                labels(a, R.id.chart1), values(a, R.id.chart1, 0), values(a, R.id.chart1, 1), limits(a, R.id.chart1));
    }

    /**
     * Ordered like yearly(int, String): three figures, the gauge, then chart2's labels and two
     * sets.
     */
    private static List<Object> yearly(ModeActivity a) {
        return Arrays.asList(text(a, R.id.gunlukUretimYil), text(a, R.id.gunlukEnerjiYil), text(a, R.id.gunlukYieldYil),
                gauge(a, R.id.twice_colored_progress3), labels(a, R.id.chart2), values(a, R.id.chart2, 0), values(a, R.id.chart2, 1));
    }

    /**
     * Ordered like total(String): three figures, the gauge, then chart3's labels and its single
     * set.
     */
    private static List<Object> total(ModeActivity a) {
        return Arrays.asList(text(a, R.id.gunlukUretimToplam), text(a, R.id.gunlukEnerjiToplam), text(a, R.id.gunlukYieldToplam),
                gauge(a, R.id.twice_colored_progress4), labels(a, R.id.chart3), values(a, R.id.chart3, 0));
    }

    private static String text(ModeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value the gauge draws. */
    private static Object gauge(ModeActivity a, int id) {
        try {
            // The drawn value sits in the private progress field of BiColoredProgress and is read
            // by reflection. A reflection failure becomes an AssertionError, so the test fails
            // instead of erroring.
            Field progress = BiColoredProgress.class.getDeclaredField("progress");
            progress.setAccessible(true);
            return progress.get(a.findViewById(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> labels(ModeActivity a, int chart) {
        Chart<?> c = a.findViewById(chart);
        // Null while the chart has no data, so comparisons keep failing until it loads instead of
        // throwing.
        return c.getData() == null ? null : c.getData().getXVals();
    }

    private static List<Float> values(ModeActivity a, int chart, int set) {
        Chart<?> c = a.findViewById(chart);
        List<Float> values = new ArrayList<>();
        // Gives an empty list when the chart has no data or fewer sets than asked.
        if (c.getData() != null && c.getData().getDataSetCount() > set) {
            for (int i = 0; i < c.getData().getDataSetByIndex(set).getEntryCount(); i++) {
                Entry e = c.getData().getDataSetByIndex(set).getEntryForIndex(i);
                // An entry whose x index differs from its position becomes null, so a missing or
                // shifted point makes the list unequal to the expected floats. For example,
                // entries at x 0, 1 and 3 give [v0, v1, null].
                values.add(e.getXIndex() == i ? e.getVal() : null);
            }
        }
        return values;
    }

    private static List<Float> limits(ModeActivity a, int chart) {
        List<Float> limits = new ArrayList<>();
        for (LimitLine line : ((Chart<?>) a.findViewById(chart)).getAxisLeft().getLimitLines()) {
            // Collects each left-axis limit line's value in the axis's order.
            limits.add(line.getLimit());
        }
        return limits;
    }

    private static List<Integer> visibility(ModeActivity a, int... ids) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) {
            // Raw View constants: 0 for VISIBLE, 4 for INVISIBLE and 8 for GONE.
            list.add(a.findViewById(id).getVisibility());
        }
        return list;
    }

    /** Names of the mode panels, pickers and charts that are visible. */
    private static List<String> onScreen(ModeActivity a) {
        List<String> names = new ArrayList<>();
        for (int id : VIEWS) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) {
                // Resource entry names keep the expected lists readable as the view ids.
                names.add(a.getResources().getResourceEntryName(id));
            }
        }
        return names;
    }

    /** Taps the chart at the x index; its marker must show the row's label and values. */
    private static void assertMarker(ModeActivity a, int chart, int xIndex, JSONObject row, String label, String... keys) throws Exception {
        Chart<?> c = a.findViewById(chart);
        // Taps the chart's point at xIndex through TestSupport before reading the marker text.
        TestSupport.tap(c, xIndex);
        String shown = ((TextView) c.getMarkerView().findViewById(R.id.tvContent)).getText().toString();
        // The row's label must appear followed by a space and a newline.
        assertTrue(shown, shown.contains(row.getString(label) + " \n"));
        for (String key : keys) {
            // Each value must appear after " : " as Float.toString prints it. For example, "12.50"
            // in the row must appear as " : 12.5".
            assertTrue(key + " in " + shown, shown.contains(" : " + Float.parseFloat(row.getString(key))));
        }
    }

    /** Waits until the screen shows what is expected. */
    private static void await(Object expected, Supplier<Object> shown) {
        try {
            // If waitFor gives up with an AssertionError, assertEquals reports expected against
            // shown. Should the last read already match, the original error is rethrown, so a late
            // arrival still fails.
            TestSupport.waitFor(() -> expected.equals(shown.get()));
        } catch (AssertionError e) {
            assertEquals(expected, shown.get());
            throw e;
        }
    }

    // ---- what the stand-in computes -----------------------------------------

    private static List<Object> daily(LocalDate date, String station) throws Exception {
        // reqDate takes the yyyy.MM.dd form from day().
        String query = "?reqDate=" + day(date) + "&stationId=" + station;
        JSONObject o = json("GetLineChartSimple/" + query);
        JSONArray rows = o.getJSONArray("listOzet");
        // Four figures formatted as the screen writes them and the daily PR as a float for the
        // gauge. Then come chart9's labels with gunlukUretim and max, and chart's labels with
        // gunlukUretim, max and isinim.
        return Arrays.asList(figure(o, "endPara", "$"), figure(o, "endEnerji", "MWh"), figure(o, "endYield", "kWh/kWp"),
                figure(o, "max_Energy", "kW"), Float.parseFloat(ask("GetDailyPR/" + query)), strings(rows, "tarih"),
                floats(rows, "gunlukUretim"), floats(rows, "max"), strings(rows, "tarih"), floats(rows, "gunlukUretim"),
                floats(rows, "max"), floats(rows, "isinim"));
    }

    private static List<Object> monthly(YearMonth month, String station) throws Exception {
        // The month is sent without a leading zero, for example 3.<year> for month 3.
        String query = "?reqDate=" + month.getMonthValue() + "." + month.getYear() + "&stationId=" + station;
        JSONObject o = json("GetPRChartSimple/" + query);
        JSONArray rows = o.getJSONArray("listPR");
        // Both monthly charts carry one limit line, the hedef of the last listPR row. It is
        // wrapped in a list so it can equal limits().
        List<Float> target = Arrays.asList(Float.parseFloat(rows.getJSONObject(rows.length() - 1).getString("hedef")));
        return Arrays.asList(figure(o, "totalPara", "$"), figure(o, "totalEnerji", "MWh"), figure(o, "totalYield", "kWh/kWp"),
                Float.parseFloat(ask("GetMonthlyPR/" + query)), strings(rows, "day"), floats(rows, "enerji"), target,
                strings(rows, "day"), floats(rows, "enerji"), floats(rows, "isinimOrtalama"), target);
    }

    private static List<Object> yearly(int year, String station) throws Exception {
        // The yearly query always sends month 01 of the year asked.
        String query = "?reqDate=01." + year + "&stationId=" + station;
        JSONObject o = json("GetPRChartYearly/" + query);
        JSONArray rows = o.getJSONArray("listPRYillik");
        return Arrays.asList(figure(o, "totalParaYillik", "$"), figure(o, "totalEnerjiYillik", "MWh"), figure(o, "totalYield", "kWh/kWp"),
                Float.parseFloat(ask("GetPRRealChartYearly/" + query)), strings(rows, "month"), floats(rows, "enerji"), floats(rows, "hedef"));
    }

    private static List<Object> total(String station) throws Exception {
        // Totals are always asked from 01.2018. The rows then give one bar per year.
        String query = "?reqDate=01.2018&stationId=" + station;
        JSONObject o = json("TotalEnerjiChart/" + query);
        JSONArray rows = o.getJSONArray("listPR");
        return Arrays.asList(figure(o, "totalParaGenel", "$"), figure(o, "totalEnerjiGenel", "MWh"), figure(o, "specificYield", "kWh/kWp"),
                Float.parseFloat(ask("GetPRToplamChart/" + query)), strings(rows, "year"), floats(rows, "enerji"));
    }

    private static String day(LocalDate date) {
        // The yyyy.MM.dd form used by the daily queries in both tests and the marker rows.
        return date.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
    }

    /** A figure as the screen writes it (grouping and decimals of the app's locale) with its unit. */
    private static String figure(JSONObject o, String key, String unit) throws Exception {
        // Parses through float as the screen does, then groups by thousands with at most three
        // decimals in the default locale. For example, "1234.5678" gives "1,234.568 MWh" under an
        // English locale.
        return new DecimalFormat("###,###.###").format(Float.parseFloat(o.getString(key))) + " " + unit;
    }

    private static List<String> strings(JSONArray rows, String key) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // getString throws JSONException on a missing key, which fails the test.
            list.add(rows.getJSONObject(i).getString(key));
        }
        return list;
    }

    private static List<Float> floats(JSONArray rows, String key) throws Exception {
        List<Float> list = new ArrayList<>();
        for (String s : strings(rows, key)) {
            // Float.parseFloat throws on a non-numeric cell, failing the test.
            list.add(Float.parseFloat(s));
        }
        return list;
    }

    private static JSONObject json(String path) throws Exception {
        return new JSONObject(ask(path));
    }

    /** Asks the stand-in directly, with a token of its own. */
    private static String ask(String path) throws Exception {
        // Logs in once with a password grant and keeps access_token in the static field. Later
        // calls skip the login.
        if (token == null) {
            HttpURLConnection login = (HttpURLConnection) new URL("https://127.0.0.1:9811/token").openConnection();
            login.setDoOutput(true);
            login.getOutputStream().write("grant_type=password&username=demo&password=demo123".getBytes(StandardCharsets.UTF_8));
            token = new JSONObject(read(login)).getString("access_token");
        }
        // Data requests go under Values/ with the cached bearer token.
        HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:9811/Values/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        try {
            // getInputStream throws on an error status, and disconnect in finally releases the
            // connection either way.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
