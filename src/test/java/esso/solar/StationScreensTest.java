/*
 * Drives the station screens under Robolectric the way a user would: log in, pick company, group
 * and station, then open screens from the station menu. What each screen shows is checked against
 * JSON fetched separately from the same backend through ask. Each test first waits for the
 * screen's load to end, with loaded or waitFor, before it reads chart data, list adapters or text
 * views. It then compares them field by field with the backend answer for the same station, day or
 * month. The assert helpers build that query and return the JSON, so a test can go on to check a
 * tapped bar's marker text.
 */
package esso.solar;

import static esso.solar.TestSupport.chooseMenu;
import static esso.solar.TestSupport.click;
import static esso.solar.TestSupport.follow;
import static esso.solar.TestSupport.pickDay;
import static esso.solar.TestSupport.tap;
import static esso.solar.TestSupport.waitFor;
import static esso.solar.TestSupport.whenIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import esso.solar.GlobalValues.GlobalValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The station screens (compare, details, alarms, inverters, performance, weather) and the station menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StationScreensTest extends TestSupport {
    /**
     * Computed once at class load and shared by every test, so the dates in all queries of a run
     * stay the same.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Two days back is used as the second day because the alarm test expects two alarms on it,
     * while yesterday has none.
     */
    private static final LocalDate TWO_DAYS_AGO = TODAY.minusDays(2);

    // ------------------------------------------------------------------ what the user does

    @Test
    public void compareShowsProductionAndPrOfEachStationOfTheGroup() throws Exception {
        // Each step clicks a named row and follows into the activity that click starts, ending on
        // the station list of the Konya Plains group.
        CompanyActivity companies = TestSupport.login("demo", "demo123");
        WelcomeActivity groups = follow(TestSupport.clickRow(companies, R.id.listv, "Anatolia Energy"), WelcomeActivity.class);
        StationActivity stations = follow(TestSupport.clickRow(groups, R.id.listv, "Konya Plains"), StationActivity.class);
        click(stations.findViewById(R.id.comparefab));
        CompareActivity compare = follow(stations, CompareActivity.class);
        Chart<?> chart = compare.findViewById(R.id.comparechart);
        // The chart is filled after an asynchronous load, so getData is null until then and the
        // reads below would fail.
        waitFor(() -> chart.getData() != null);

        // The group id is the one this test takes to be behind Konya Plains, which the backend
        // answers with three stations.
        JSONArray expected = askArray("/Values/GetStation?groupId=10");
        assertEquals(3, expected.length());
        for (int i = 0; i < expected.length(); i++) {
            JSONObject station = expected.getJSONObject(i);
            // The x labels hold station names in the backend's order, data set 0 holds daily
            // production and set 1 holds PR, all at the station's index.
            assertEquals(station.getString("statioN_NAME"), chart.getData().getXVals().get(i));
            assertEquals(f(station, "dailY_PRODUCTION"), value(chart, 0, i), 0f);
            assertEquals(f(station, "pr"), value(chart, 1, i), 0f);
        }
        // Tapping x index 1 must fill the marker for the second station: name, production with
        // MWh, then PR, joined by " \n".
        tap(chart, 1);
        JSONObject second = expected.getJSONObject(1);
        assertEquals(second.getString("statioN_NAME") + " \n" + f(second, "dailY_PRODUCTION") + " MWh \n% " + f(second, "pr"),
                marker(chart));
    }

    @Test
    public void detailShowsEveryFieldAndThePhoto() throws Exception {
        // open goes through Konya GES 1, which is why the detail query below asks for stationId
        // 101.
        StationDetail detail = open(R.id.detay, StationDetail.class);
        TextView name = detail.findViewById(R.id.statname);
        // A non-empty station name is the sign that the detail answer has been shown.
        waitFor(() -> name.length() > 0);
        JSONObject d = new JSONObject(ask("/Values/GetStationDetail?stationId=101"));
        assertEquals(d.getString("statioN_NAME"), name.getText().toString());
        assertEquals(d.getString("inverteR_COUNT"), text(detail, R.id.invercount));
        // Only the first ten characters of the start date are parsed, so it must begin as
        // yyyy-MM-dd; a value starting 2019-04-01 must show as 01-04-2019.
        assertEquals(LocalDate.parse(d.getString("starT_DATE").substring(0, 10)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(detail, R.id.statdate));
        // The AC power is shown with the KWe suffix and the DC power on the next line with KWp.
        assertEquals(d.getString("aC_INSTALLED_POWER") + " KWe", text(detail, R.id.acpwr));
        assertEquals(d.getString("dC_INSTALLED_POWER") + " KWp", text(detail, R.id.dcpwr));
        assertEquals(d.getString("dC_AC"), text(detail, R.id.dcacpwr));
        assertEquals(d.getString("inverteR_MODEL"), text(detail, R.id.markamodel));
        assertEquals(d.getString("paneL_BRAND"), text(detail, R.id.pvmodul));
        assertEquals(d.getString("location"), text(detail, R.id.locat));
        assertEquals(d.getString("pitcH_DETAIL"), text(detail, R.id.pitchdetails));

        ImageView photo = detail.findViewById(R.id.img);
        // The photo arrives after the text fields, and only a BitmapDrawable counts, so an icon
        // drawable does not end the wait.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // The path is relative, so it resolves against the working directory of the test run.
        BufferedImage png = ImageIO.read(new File("stubs/backend/images/101.png"));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(png.getWidth(), shown.getWidth());
        assertEquals(png.getHeight(), shown.getHeight());
        // Only the centre pixel is compared; the PNG pixel is forced to full alpha and both are
        // compared as hex ARGB strings, so a mismatch prints readable colours.
        assertEquals(Integer.toHexString(png.getRGB(png.getWidth() / 2, png.getHeight() / 2) | 0xFF000000),
                Integer.toHexString(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void alarmsOfTheDayFollowTheDayPickAndTheStationButton() throws Exception {
        Alarms alarms = open(R.id.alarms, Alarms.class);
        ListView list = alarms.findViewById(R.id.listv55);
        CollapsibleCalendar calendar = alarms.findViewById(R.id.calendarView);
        // Today has two alarms, yesterday none (the empty-list case) and two days ago two;
        // returning to today must reload its two.
        assertAlarms(list, 101, TODAY, 2);
        pickDay(calendar, TODAY.minusDays(1));
        assertAlarms(list, 101, TODAY.minusDays(1), 0);
        pickDay(calendar, TWO_DAYS_AGO);
        assertAlarms(list, 101, TWO_DAYS_AGO, 2);
        pickDay(calendar, TODAY);
        assertAlarms(list, 101, TODAY, 2);
        // btn2 opens the station choice dialog; picking Konya GES 2 reloads the list for station
        // 102 on the same day and relabels the button.
        click(alarms.findViewById(R.id.btn2));
        chooseStation("Konya GES 2");
        assertAlarms(list, 102, TODAY, 1);
        assertEquals("Konya GES 2", text(alarms, R.id.btn2));
    }

    @Test
    public void invertersChartTheChosenInvertersOfTheDayEachNamedAfterItsInverter() throws Exception {
        InverterActivity screen = open(R.id.inverter, InverterActivity.class);
        Chart<?> chart = screen.findViewById(R.id.linechart);
        loaded();
        // The screen starts on the Güç AC type, the guc_AC field, with only INV-1 drawn.
        assertEquals("Güç AC", text(screen, R.id.typeselect));
        assertInverterLines(chart, TODAY, "guc_AC", "INV-1");

        click(screen.findViewById(R.id.invChange));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The choice lists all four inverters in order; INV-1 starts chosen, so clicking items 0,
        // 1 and 3 leaves INV-2 and INV-4 as the result.
        assertEquals(List.of("INV-1", "INV-2", "INV-3", "INV-4"), items(choice));
        shadowOf(choice).clickOnItem(0);
        shadowOf(choice).clickOnItem(1);
        shadowOf(choice).clickOnItem(3);
        // The choice is applied through the negative button, after which the chart reloads with
        // the new set of inverters.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        loaded();
        assertInverterLines(chart, TODAY, "guc_AC", "INV-2", "INV-4");

        // A new day keeps the chosen inverters, so the same two lines are expected for that day.
        pickDay(screen.findViewById(R.id.calendarView), TWO_DAYS_AGO);
        loaded();
        assertInverterLines(chart, TWO_DAYS_AGO, "guc_AC", "INV-2", "INV-4");
    }

    @Test
    public void inverterPerformanceBarsFollowTheDayPickAndTheStationButton() throws Exception {
        InvPerformance screen = open(R.id.invperf, InvPerformance.class);
        Chart<?> chart = screen.findViewById(R.id.chart);
        loaded();
        // Station 101 is the default; after the station switch the picked day stays, so station
        // 102 is checked two days back.
        assertInverterBars(chart, 101, TODAY);
        pickDay(screen.findViewById(R.id.calendarView), TWO_DAYS_AGO);
        loaded();
        assertInverterBars(chart, 101, TWO_DAYS_AGO);
        click(screen.findViewById(R.id.btn2));
        chooseStation("Konya GES 2");
        loaded();
        JSONArray bars = assertInverterBars(chart, 102, TWO_DAYS_AGO);
        // Bar index 2 is taken to be INV-3, whose marker shows its name and its daily production
        // under the uretimlabel2 label.
        tap(chart, 2);
        assertEquals("INV-3 \n" + screen.getString(R.string.uretimlabel2) + " : " + f(bars.getJSONObject(2), "_dailyProduction") + " \n",
                marker(chart));
    }

    @Test
    public void monthlyPrBarsFollowTheMonthPickerAndTheStationButton() throws Exception {
        Performance screen = open(R.id.prgraph, Performance.class);
        Chart<?> chart = screen.findViewById(R.id.chart5);
        loaded();
        // The current month is queried with a two-digit month (MM.yyyy) but a picked month without
        // padding (M.yyyy), so month 3 is 03.yyyy at first and 3.yyyy once picked.
        assertMonthBars(chart, 101, TODAY.format(DateTimeFormatter.ofPattern("MM.yyyy")));

        LocalDate lastMonth = TODAY.minusMonths(1);
        click(screen.findViewById(R.id.btnMonthYear));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence minus one; day 1 is valid in every month and
        // only month and year matter.
        picker.updateDate(lastMonth.getYear(), lastMonth.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertMonthBars(chart, 101, lastMonth.format(DateTimeFormatter.ofPattern("M.yyyy")));

        click(screen.findViewById(R.id.btn2));
        chooseStation("Solid Field");
        loaded();
        JSONArray days = assertMonthBars(chart, 103, lastMonth.format(DateTimeFormatter.ofPattern("M.yyyy")));
        // Bar index 4 is the month's fifth day, so the marker starts with day 5 and lists energy
        // and PR from that JSON row.
        tap(chart, 4);
        JSONObject fifth = days.getJSONObject(4);
        assertEquals(screen.getString(R.string.gun) + " : 5 \n" + screen.getString(R.string.uretimlabel) + " : " + f(fifth, "enerji")
                + " \n" + screen.getString(R.string.perfyuzde) + " : " + f(fifth, "pr"), marker(chart));
    }

    @Test
    public void monthlyPrLoadsTheMonthItsButtonShowsTheCurrentOneWhenNoneWasChosen() throws Exception {
        // The PR screen is first opened from a rooftop plant where no month was picked; after
        // switching to Konya GES 1 it must show and load the current month.
        Activity roof = TestSupport.openStation("demo", "Anatolia Energy", "Hybrid Roofs", "Hybrid Roof A");
        chooseMenu(roof.findViewById(R.id.fab), R.id.prgraph);
        Performance screen = follow(roof, Performance.class);
        click(screen.findViewById(R.id.btn2));
        chooseStation("Konya GES 1");
        loaded();
        String month = TODAY.format(DateTimeFormatter.ofPattern("MM.yyyy"));
        assertEquals(month, text(screen, R.id.btnMonthYear));
        assertMonthBars(screen.findViewById(R.id.chart5), 101, month);

        // A month chosen on the plant screen is the one the monthly PR screen shows and loads.
        Activity plant = TestSupport.openStation("demo", "Anatolia Energy", "Konya Plains", "Konya GES 1");
        LocalDate lastMonth = TODAY.minusMonths(1);
        // aylik is chosen from the plant's btn menu before its month button is used, and the PR
        // screen opened after must use that month.
        chooseMenu(plant.findViewById(R.id.btn), R.id.aylik);
        click(plant.findViewById(R.id.btnMonthYear));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(lastMonth.getYear(), lastMonth.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chooseMenu(plant.findViewById(R.id.fab), R.id.prgraph);
        screen = follow(plant, Performance.class);
        loaded();
        month = lastMonth.format(DateTimeFormatter.ofPattern("M.yyyy"));
        assertEquals(month, text(screen, R.id.btnMonthYear));
        assertMonthBars(screen.findViewById(R.id.chart5), 101, month);
    }

    @Test
    public void weatherLinesFollowTheDayPickAndTheStationButtonAndTheMarkerShowsTheTimesValues() throws Exception {
        // The weather screen has five lines, one per field, and the same day and station rules as
        // the other screens with a station button.
        MeteorologyActivity screen = open(R.id.meteoroloji, MeteorologyActivity.class);
        Chart<?> chart = screen.findViewById(R.id.chart);
        loaded();
        assertWeather(chart, 101, TODAY);
        pickDay(screen.findViewById(R.id.calendarView), TWO_DAYS_AGO);
        loaded();
        assertWeather(chart, 101, TWO_DAYS_AGO);
        click(screen.findViewById(R.id.btn2));
        chooseStation("Konya GES 2");
        loaded();
        JSONArray hours = assertWeather(chart, 102, TWO_DAYS_AGO);
        // X index 12 is the 12:00 row, as the marker's first line shows; the marker then lists all
        // five values under their labels.
        tap(chart, 12);
        JSONObject noon = hours.getJSONObject(12);
        assertEquals("12:00 \n" + screen.getString(R.string.ortam) + " : " + f(noon, "sicaklik") + " \n"
                + screen.getString(R.string.hucre) + " : " + f(noon, "hucreSicakligi") + " \n"
                + screen.getString(R.string.ruzgar) + " : " + f(noon, "ruzgarHizi") + " \n"
                + screen.getString(R.string.isinimgunluk) + " : " + f(noon, "isinim") + " \n"
                + screen.getString(R.string.piranometre) + " : " + f(noon, "pyranometer"), marker(chart));
    }

    @Test
    public void stationMenuOpensEachScreenFromEachScreen() throws Exception {
        Activity plant = TestSupport.openStation("demo", "Anatolia Energy", "Konya Plains", "Konya GES 1");
        // The plant screen's own fab menu is checked first; for this plant, statinfo is expected
        // to open ModeActivity.
        assertMenu(plant, R.id.fab, ModeActivity.class);
        // Every screen in SCREENS is opened from the plant menu, and its own menu button must
        // again reach all eight items.
        for (Object[] screen : SCREENS) {
            chooseMenu(plant.findViewById(R.id.fab), (Integer) screen[0]);
            // The cast is unchecked because SCREENS holds plain Objects; the class in slot 1 is
            // always an Activity.
            Activity opened = follow(plant, (Class<? extends Activity>) screen[1]);
            assertMenu(opened, (Integer) screen[2], ModeActivity.class);
        }
    }

    // ------------------------------------------------------------------ rules and branches

    @Test
    public void aStationSwitchKeepsTheDayTheScreenShowsNotTheOnePickedOnThePlantScreen() throws Exception {
        // Each case picks yesterday on the plant screen before opening the screen; after a station
        // switch the screen must load today, the day it shows, not yesterday.
        for (Object[] opens : new Object[][]{{R.id.alarms, Alarms.class}, {R.id.invperf, InvPerformance.class}, {R.id.meteoroloji, MeteorologyActivity.class}}) {
            int item = (Integer) opens[0];
            Activity plant = TestSupport.openStation("demo", "Anatolia Energy", "Konya Plains", "Konya GES 1");
            pickDay(plant.findViewById(R.id.calendarView), TODAY.minusDays(1));
            chooseMenu(plant.findViewById(R.id.fab), item);
            Activity screen = follow(plant, (Class<? extends Activity>) opens[1]);
            loaded();
            click(screen.findViewById(R.id.btn2));
            chooseStation("Konya GES 2");
            // Alarms are checked through their list, since assertAlarms waits for the load itself;
            // the chart screens need loaded first and use the chart id.
            if (item == R.id.alarms) {
                assertAlarms(screen.findViewById(R.id.listv55), 102, TODAY, 1);
            } else {
                loaded();
                Chart<?> chart = screen.findViewById(R.id.chart);
                if (item == R.id.invperf) {
                    assertInverterBars(chart, 102, TODAY);
                } else {
                    assertWeather(chart, 102, TODAY);
                }
            }
        }
    }

    @Test
    public void detailOfAStationWithoutPhotoShowsTheLauncherIcon() throws Exception {
        // Solid Field is a station whose detail has no photo, so the image falls back to a
        // resource drawable.
        Activity plant = TestSupport.openStation("demo", "Anatolia Energy", "Konya Plains", "Solid Field");
        chooseMenu(plant.findViewById(R.id.fab), R.id.detay);
        StationDetail detail = follow(plant, StationDetail.class);
        ImageView photo = detail.findViewById(R.id.img);
        waitFor(() -> photo.getDrawable() != null);
        // Robolectric records which resource a drawable came from, which tells the launcher icon
        // apart from any other image.
        assertEquals(R.mipmap.ic_launcher, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals("Solid Field", text(detail, R.id.statname));
    }

    @Test
    public void eachValueTypePlotsItsOwnValues() throws Exception {
        InverterActivity screen = open(R.id.inverter, InverterActivity.class);
        Chart<?> chart = screen.findViewById(R.id.linechart);
        loaded();
        String[] fields = {"akim_AC", "akim_DC", "guc_AC", "guc_DC", "gerilim_AC", "gerilim_DC"};
        // The fields order must match the dialog's item order, because item type is checked
        // against fields[type].
        for (int type = fields.length - 1; type >= 0; type--) {
            click(screen.findViewById(R.id.typeselect));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String item = items(dialog).get(type);
            shadowOf(dialog).clickOnItem(type);
            // The type button takes the label of the picked item before the chart is compared.
            assertEquals(item, text(screen, R.id.typeselect));
            assertInverterLines(chart, TODAY, fields[type], "INV-1");
        }
    }

    @Test
    public void aFailedLoadClosesItsProgressDialogAndTheTypeChoiceStillWorks() throws Exception {
        Activity plant = TestSupport.openStation("demo", "Anatolia Energy", "Konya Plains", "Konya GES 1");
        // The plant's own load finishes with the valid token before the token is replaced.
        whenIdle();
        ((GlobalValues) plant.getApplication()).setAccess_Token("expired");
        chooseMenu(plant.findViewById(R.id.fab), R.id.invperf);
        follow(plant, InvPerformance.class);
        whenIdle();
        chooseMenu(plant.findViewById(R.id.fab), R.id.meteoroloji);
        follow(plant, MeteorologyActivity.class);
        whenIdle();
        chooseMenu(plant.findViewById(R.id.fab), R.id.inverter);
        InverterActivity screen = follow(plant, InverterActivity.class);
        click(screen.findViewById(R.id.typeselect));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Akım AC", text(screen, R.id.typeselect));
        // After the failed load the type choice still relabels the button, while the chart holds
        // no data sets at all.
        assertEquals(0, ((Chart<?>) screen.findViewById(R.id.linechart)).getData().getDataSetCount());
    }

    @Test
    public void statinfoOpensTheRooftopScreenForARooftopPlantFromEachScreen() throws Exception {
        // Hybrid Roof A opens RoofActivity rather than the plant screen, so statinfo from each
        // screen must lead back there.
        Activity roof = TestSupport.openStation("demo", "Anatolia Energy", "Hybrid Roofs", "Hybrid Roof A");
        assertEquals(RoofActivity.class, roof.getClass());
        for (Object[] screen : SCREENS) {
            chooseMenu(roof.findViewById(R.id.fab), (Integer) screen[0]);
            Activity opened = follow(roof, (Class<? extends Activity>) screen[1]);
            chooseMenu(opened.findViewById((Integer) screen[2]), R.id.statinfo);
            Intent next = shadowOf(opened).getNextStartedActivity();
            // The screen's name is the failure message, so a wrong target names the screen it came
            // from.
            assertEquals(opened.getClass().getSimpleName(), RoofActivity.class.getName(), next.getComponent().getClassName());
        }
        // A screen's station button switching to a rooftop plant: statinfo then fits that plant.
        Activity plant = TestSupport.openStation("demo", "Anatolia Energy", "Konya Plains", "Konya GES 1");
        for (Object[] screen : SCREENS) {
            // InverterActivity is skipped in this loop; its station is not switched through btn2
            // in these tests.
            if (screen[1] == InverterActivity.class) {
                continue;
            }
            chooseMenu(plant.findViewById(R.id.fab), (Integer) screen[0]);
            Activity opened = follow(plant, (Class<? extends Activity>) screen[1]);
            click(opened.findViewById(R.id.btn2));
            // Switching to the rooftop plant by the station button must be enough for statinfo to
            // open RoofActivity.
            chooseStation("Hybrid Roof A");
            chooseMenu(opened.findViewById((Integer) screen[2]), R.id.statinfo);
            Intent next = shadowOf(opened).getNextStartedActivity();
            assertEquals(opened.getClass().getSimpleName(), RoofActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Menu item, screen it opens, and the id of that screen's own menu button. */
    private static final Object[][] SCREENS = {
            {R.id.alarms, Alarms.class, R.id.fab},
            {R.id.inverter, InverterActivity.class, R.id.menubutton},
            {R.id.invperf, InvPerformance.class, R.id.fab},
            {R.id.prgraph, Performance.class, R.id.fab},
            {R.id.meteoroloji, MeteorologyActivity.class, R.id.fab},
    };

    /**
     * plant is the class statinfo is expected to open; each item is chosen in turn and the next
     * started intent is checked.
     */
    private static void assertMenu(Activity screen, int button, Class<?> plant) {
        // items and opens are parallel arrays, so item i must open opens[i].
        int[] items = {R.id.detay, R.id.statinfo, R.id.prgraph, R.id.invperf, R.id.inverter, R.id.alarms, R.id.meteoroloji, R.id.gruplar};
        Class<?>[] opens = {StationDetail.class, plant, Performance.class, InvPerformance.class, InverterActivity.class, Alarms.class,
                MeteorologyActivity.class, CompanyActivity.class};
        for (int i = 0; i < items.length; i++) {
            chooseMenu(screen.findViewById(button), items[i]);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each check sees
            // only the one its own click started.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertNotNull(screen.getClass().getSimpleName() + " item " + i, next);
            assertEquals(screen.getClass().getSimpleName(), opens[i].getName(), next.getComponent().getClassName());
        }
    }

    /** Opens Konya GES 1 as a user does, then the screen behind the menu item. */
    private static <T extends Activity> T open(int item, Class<T> screen) throws Exception {
        // Konya GES 1 is station 101, the id fixed in the helpers' queries.
        Activity plant = TestSupport.openStation("demo", "Anatolia Energy", "Konya Plains", "Konya GES 1");
        chooseMenu(plant.findViewById(R.id.fab), item);
        return follow(plant, screen);
    }

    /** Waits until the screen's last progress dialog is gone, i.e. its answer has been shown. */
    private static void loaded() {
        // Done means a dialog has been shown and the latest one is no longer showing; a screen
        // that shows none never counts as loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void chooseStation(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name must be one of the dialog's items, since its index in the item labels is what
        // gets clicked.
        shadowOf(dialog).clickOnItem(items(dialog).indexOf(name));
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        // Each adapter item's toString is taken as its label, in adapter order.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void assertAlarms(ListView list, int station, LocalDate day, int count) throws Exception {
        loaded();
        // The backend wraps the day's alarms in the alarms array of the first element.
        JSONArray alarms = askArray("/Values/GetAlarms?stationId=" + station + "&reqDate=" + day(day)).getJSONObject(0).getJSONArray("alarms");
        assertEquals(count, alarms.length());
        // The day is the failure message, so a count mismatch names the day.
        assertEquals(day.toString(), count, list.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            JSONObject alarm = alarms.getJSONObject(i);
            // Each row is a map whose keys ismi, tarihi and aciklamasi hold name, time and
            // description.
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            assertEquals(alarm.getString("inv_name"), row.get("ismi"));
            // full_date is taken as yyyy-MM-dd HH:mm:ss, so from index 11 on only the time is left
            // to compare with the row.
            assertEquals(alarm.getString("full_date").substring(11), row.get("tarihi"));
            assertEquals(alarm.getString("desc"), row.get("aciklamasi"));
        }
    }

    /** One line per inverter named after it, holding that inverter's values of the field at its own rows. */
    private static void assertInverterLines(Chart<?> chart, LocalDate day, String field, String... names) throws Exception {
        // Inverter names are mapped to ids from the day's inventory list, since the chart query
        // and rows use ids.
        Map<String, Integer> ids = new HashMap<>();
        JSONArray inverters = askArray("/Values/GetInventories/?reqDate=" + day(day) + "&stationId=101");
        for (int i = 0; i < inverters.length(); i++) {
            ids.put(inverters.getJSONObject(i).getString("name"), inverters.getJSONObject(i).getInt("id"));
        }
        // One invIds parameter is added per wanted name, so INV-2 and INV-4 give two invIds
        // parameters in that order.
        StringBuilder query = new StringBuilder("/Values/GetInvChart/?reqDate=" + day(day) + "&stationId=101");
        for (String name : names) {
            query.append("&invIds=").append(ids.get(name));
        }
        JSONArray rows = askArray(query.toString());
        // The x axis has one slot per row of the combined answer, in which all chosen inverters'
        // rows are mixed.
        assertEquals(rows.length(), chart.getData().getXValCount());
        List<String> labels = new ArrayList<>();
        for (IDataSet<? extends Entry> line : chart.getData().getDataSets()) {
            labels.add(line.getLabel());
        }
        // Labels are sorted so data-set order doesn't matter; the names must be passed already
        // sorted.
        labels.sort(null);
        assertEquals(List.of(names), labels);
        for (IDataSet<? extends Entry> line : chart.getData().getDataSets()) {
            int id = ids.get(line.getLabel());
            int n = 0;
            // A line's entries follow its inverter's rows in order; with rows for ids a, b, a, b,
            // line a has entries at x 0 and 2.
            for (int row = 0; row < rows.length(); row++) {
                if (rows.getJSONObject(row).getInt("inv_Id") == id) {
                    Entry entry = line.getEntryForIndex(n++);
                    assertEquals(row, entry.getXIndex());
                    // The message names line, field and row time, and delta 0 requires the plotted
                    // float to equal the parsed value exactly.
                    assertEquals(line.getLabel() + " " + field + " " + rows.getJSONObject(row).getString("tarih"),
                            (float) rows.getJSONObject(row).getDouble(field), entry.getVal(), 0f);
                }
            }
            // The entry count must equal the matched rows, so a line can't hold extra points.
            assertEquals(n, line.getEntryCount());
        }
    }

    private static JSONArray assertInverterBars(Chart<?> chart, int station, LocalDate day) throws Exception {
        JSONArray bars = askArray("/Values/getInvPerformanceChart/?reqDate=" + day(day) + "&stationId=" + station);
        // The bar chart has one data set, one bar per inverter, labelled with the inverter's name.
        assertEquals(1, chart.getData().getDataSetCount());
        assertEquals(bars.length(), chart.getData().getXValCount());
        assertEquals(bars.length(), chart.getData().getDataSetByIndex(0).getEntryCount());
        for (int i = 0; i < bars.length(); i++) {
            assertEquals(bars.getJSONObject(i).getString("_inv_name"), chart.getData().getXVals().get(i));
            assertEquals(f(bars.getJSONObject(i), "_dailyProduction"), value(chart, 0, i), 0f);
        }
        return bars;
    }

    private static JSONArray assertMonthBars(Chart<?> chart, int station, String month) throws Exception {
        JSONArray days = askArray("/Values/GetPRChart/?reqDate=" + month + "&stationId=" + station);
        // Two data sets are expected: daily energy in set 0 and PR in set 1, with day numbers on
        // the x axis.
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(days.length(), chart.getData().getXValCount());
        for (int i = 0; i < days.length(); i++) {
            assertEquals(days.getJSONObject(i).getString("day"), chart.getData().getXVals().get(i));
            assertEquals(f(days.getJSONObject(i), "enerji"), value(chart, 0, i), 0f);
            assertEquals(f(days.getJSONObject(i), "pr"), value(chart, 1, i), 0f);
        }
        return days;
    }

    private static JSONArray assertWeather(Chart<?> chart, int station, LocalDate day) throws Exception {
        // Each row is one time of the day, labelled by its tarih value on the x axis.
        JSONArray hours = askArray("/Values/getLineChart/?reqDate=" + day(day) + "&stationId=" + station);
        String[] fields = {"sicaklik", "hucreSicakligi", "ruzgarHizi", "isinim", "pyranometer"};
        assertEquals(fields.length, chart.getData().getDataSetCount());
        assertEquals(hours.length(), chart.getData().getXValCount());
        for (int i = 0; i < hours.length(); i++) {
            assertEquals(hours.getJSONObject(i).getString("tarih"), chart.getData().getXVals().get(i));
            for (int k = 0; k < fields.length; k++) {
                // Data set k must hold fields[k], so the line order is ambient, cell, wind,
                // irradiation, then pyranometer.
                assertEquals(day + " " + fields[k], f(hours.getJSONObject(i), fields[k]), value(chart, k, i), 0f);
            }
        }
        return hours;
    }

    private static float value(Chart<?> chart, int set, int xIndex) {
        // The entry is found by x index, not by its position in the set.
        return chart.getData().getDataSetByIndex(set).getEntryForXIndex(xIndex).getVal();
    }

    private static String marker(Chart<?> chart) {
        // The marker view's tvContent holds the text for the last tapped entry.
        return ((TextView) chart.getMarkerView().findViewById(R.id.tvContent)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static float f(JSONObject object, String field) throws Exception {
        // Read as a string and parsed, so numbers and numeric strings give the same float the
        // chart is compared against.
        return Float.parseFloat(object.getString(field));
    }

    private static String day(LocalDate day) {
        // The backend takes dates as yyyy.MM.dd, so two days before a month's first lands in the
        // previous month.
        return day.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
    }

    private static JSONArray askArray(String path) throws Exception {
        return new JSONArray(ask(path));
    }

    /** Asks the backend stand-in directly, with a token of its own. */
    private static String ask(String path) throws Exception {
        // Each call logs in anew with the demo account by password grant, so the token the app
        // holds, expired or not, never affects these queries.
        HttpURLConnection login = (HttpURLConnection) new URL("https://127.0.0.1:9811/token").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("grant_type=password&username=demo&password=demo123".getBytes(StandardCharsets.UTF_8));
        }
        // The access_token is read from the login's JSON answer; a failed login throws here.
        String token = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("access_token");
        HttpURLConnection get = (HttpURLConnection) new URL("https://127.0.0.1:9811" + path).openConnection();
        get.setRequestProperty("Authorization", "Bearer " + token);
        // A status other than 200 fails the test, with the path as the message.
        assertEquals(path, 200, get.getResponseCode());
        // The body is read as UTF-8 text and left for the caller to parse as an object or array.
        return new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
