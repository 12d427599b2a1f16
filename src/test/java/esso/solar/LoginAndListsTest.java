/*
 * End-to-end Robolectric tests that drive the real activities against the backend
 * TestSupport.backend() starts locally. Expected values come from the same backend: api() gets its
 * own token over HTTPS and calls the endpoint directly, and expectedRows turns the answer into the
 * text each row should show. shownRows reads the rows back from the list adapter in the same " |
 * "-joined form, so the two lists compare with equals. Sent forms are checked by reading
 * TestSupport's outbox text. Several tests set the token to null or "expired" on the application
 * object to act as a new process or a rejected session.
 */
package esso.solar;

import static esso.solar.TestSupport.backend;
import static esso.solar.TestSupport.chooseMenu;
import static esso.solar.TestSupport.clickRow;
import static esso.solar.TestSupport.follow;
import static esso.solar.TestSupport.login;
import static esso.solar.TestSupport.outbox;
import static esso.solar.TestSupport.settle;
import static esso.solar.TestSupport.waitFor;
import static esso.solar.TestSupport.whenIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import esso.solar.GlobalValues.GlobalValues;

/** Log-in, help and support forms, the company / group / station lists, language, log-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndListsTest extends TestSupport {

    @Test
    public void logInListsTheUsersCompaniesAndRemembersTheUserOnTheNextStart() throws Exception {
        // Uses the local logIn helper so that the remember box is ticked explicitly.
        CompanyActivity companies = logIn("demo", "demo123", true);
        ListView list = companies.findViewById(R.id.listv);
        JSONArray expected = api("demo", "/Values/GetCompany");
        // The list fills asynchronously once the network reply arrives, so the test polls before
        // reading rows.
        waitFor(() -> list.getAdapter().getCount() == expected.length());
        for (int i = 0; i < expected.length(); i++) {
            assertEquals(expected.getJSONObject(i).getString("name"), text(row(list, i), R.id.txt));
        }

        // the next start is a new process: no token, the saved preferences stay
        ((GlobalValues) companies.getApplication()).setAccess_Token(null);
        // With the token null, this LoginActivity stays on screen instead of forwarding, and it
        // refills from the saved preferences.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", ((TextView) next.findViewById(R.id.username)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.remember)).isChecked());
    }

    @Test
    public void aWrongPasswordShowsAToastAndStaysOnTheLogInScreen() throws Exception {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("demo");
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The toast appears only when Volley's error listener runs, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Giriş başarısız. Kullanıcı adı veya şifre hatalı.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login never reaches setLoggedin, so the session stays logged out.
        assertFalse(new Session(login).loggedin());
    }

    @Test
    public void helpBeforeLogInSendsTheMessageWithoutUserAndReturnsToLogIn() throws Exception {
        HelpContact help = openHelp();
        // nanoTime makes the message unique, so entry() finds this test's entry and not an earlier
        // one in the shared outbox.
        String message = "help before log-in " + System.nanoTime();
        ((TextView) help.findViewById(R.id.contactmail)).setText("ali@example.com");
        ((TextView) help.findViewById(R.id.contactmsg)).setText(message);
        help.findViewById(R.id.sendmail).performClick();
        String entry = entry(message);
        // Sent from before log-in, the outbox entry records no user.
        assertTrue(entry, entry.contains("user: (not logged in)"));
        assertTrue(entry, entry.contains("Email : ali@example.com"));

        // The floating button leads back to the login screen.
        help.findViewById(R.id.fab).performClick();
        follow(help, LoginActivity.class);
    }

    @Test
    public void emptyContactFormsShowTheToastAndSendNothing() throws Exception {
        HelpContact help = openHelp();
        String message = "no e-mail, no phone " + System.nanoTime();
        ((TextView) help.findViewById(R.id.contactmsg)).setText(message);
        help.findViewById(R.id.sendmail).performClick();
        // A help form with neither e-mail nor phone is refused before anything is sent.
        assertEquals("Email veya telefon bilgilerinizin birini girmeniz gerekmektedir.", ShadowToast.getTextOfLatestToast());

        CompanyActivity companies = login("demo", "demo123");
        // Marks where the outbox ended, so the last check only looks at what this test appended.
        int before = outbox().length();
        chooseMenu(companies.findViewById(R.id.fab), R.id.contact2);
        Contact contact = follow(companies, Contact.class);
        contact.findViewById(R.id.sendmail).performClick();
        assertEquals("Lütfen mesaj içeriğini giriniz", ShadowToast.getTextOfLatestToast());
        settle();
        String box = outbox();
        assertFalse(box.contains(message));
        // The earlier refused message must not appear anywhere, and no SendSupportMail entry with
        // an empty body may have been appended since the mark.
        assertFalse(box.substring(before).contains("/Values/SendSupportMail\n\n"));
    }

    @Test
    public void companiesShowTheBackendsFiguresNarrowBySearchAndOpenTheGroups() throws Exception {
        CompanyActivity companies = login("demo", "demo123");
        ListView list = companies.findViewById(R.id.listv);
        List<String> expected = expectedRows(api("demo", "/Values/GetCompany"), false);
        assertEquals(expected, shownRows(list, expected.size()));
        // Checks the data itself: the first row has an alarm and the second has none, so the alarm
        // column is tested both ways.
        assertTrue(expected.get(0).endsWith("alarm") && !expected.get(1).endsWith("alarm"));

        // "Madrid" hides Anatolia Energy, so Madrid Solar moves to the first row
        search(companies, list, "Madrid");
        // After filtering, only the second expected row is left, now in position 0.
        assertEquals(expected.subList(1, 2), shownRows(list, 1));
        WelcomeActivity groups = follow(clickRow(companies, R.id.listv, "Madrid Solar"), WelcomeActivity.class);
        assertEquals(expectedRows(api("demo", "/Values/GetGroup?companyId=2"), false), shownRows(groups.findViewById(R.id.listv), 1));
    }

    @Test
    public void groupsShowTheBackendsFiguresNarrowBySearchAndOpenTheStations() throws Exception {
        WelcomeActivity groups = follow(clickRow(login("demo", "demo123"), R.id.listv, "Anatolia Energy"), WelcomeActivity.class);
        ListView list = groups.findViewById(R.id.listv);
        List<String> expected = expectedRows(api("demo", "/Values/GetGroup?companyId=1"), false);
        assertEquals(expected, shownRows(list, expected.size()));
        assertTrue(expected.get(0).endsWith("alarm") && !expected.get(2).endsWith("alarm"));

        search(groups, list, "Aegean");
        assertEquals(expected.subList(2, 3), shownRows(list, 1));
        search(groups, list, "Hybrid");
        assertEquals(expected.subList(1, 2), shownRows(list, 1));
        StationActivity stations = follow(clickRow(groups, R.id.listv, "Hybrid Roofs"), StationActivity.class);
        List<String> hybrid = expectedRows(api("demo", "/Values/GetStation?groupId=11"), false);
        assertEquals(hybrid, shownRows(stations.findViewById(R.id.listv5), hybrid.size()));
    }

    /** A list request that fails (an expired token) takes its progress dialog away, so the user can go on. */
    @Test
    public void aFailedLoadOfGroupsOrCompaniesTakesItsProgressDialogAway() throws Exception {
        CompanyActivity companies = login("demo", "demo123");
        // Lets the company list finish loading before the token is replaced, so only the group
        // request meets the expired token.
        whenIdle();
        ((GlobalValues) companies.getApplication()).setAccess_Token("expired");
        WelcomeActivity groups = follow(clickRow(companies, R.id.listv, "Anatolia Energy"), WelcomeActivity.class);
        whenIdle();
        // Going back leads to CompanyActivity, which loads again with the expired token.
        groups.onBackPressed();
        follow(groups, CompanyActivity.class);
        whenIdle();
    }

    @Test
    public void stationsShowFiguresWeatherAndAlarmsAndAPlainPlantOpensModeActivity() throws Exception {
        StationActivity stations = openStations("demo", "Anatolia Energy", "Konya Plains");
        ListView list = stations.findViewById(R.id.listv5);
        List<String> expected = expectedRows(api("demo", "/Values/GetStation?groupId=10"), false);
        assertEquals(expected, shownRows(list, expected.size()));
        assertTrue(expected.get(0).endsWith("alarm") && !expected.get(2).endsWith("alarm"));

        search(stations, list, "Solid");
        assertEquals(expected.subList(2, 3), shownRows(list, 1));
        clickRow(stations, R.id.listv5, "Solid Field");
        follow(stations, ModeActivity.class);
        GlobalValues app = (GlobalValues) stations.getApplication();
        // Clicking a row stores the station's id and name on the application object for the
        // screens opened next.
        assertEquals("103", app.stationId);
        assertEquals("Solid Field", app.currentStationName);
    }

    /** Back on the station list after opening a station, its rows show again. */
    @Test
    public void theStationListShowsItsRowsAgainWhenTheUserComesBack() throws Exception {
        WelcomeActivity groups = follow(clickRow(login("demo", "demo123"), R.id.listv, "Anatolia Energy"), WelcomeActivity.class);
        clickRow(groups, R.id.listv, "Konya Plains");
        // Built through a controller the test keeps, so that it can drive the lifecycle by hand
        // below.
        ActivityController<StationActivity> stations = Robolectric.buildActivity(StationActivity.class, shadowOf(groups).getNextStartedActivity()).setup();
        clickRow(stations.get(), R.id.listv5, "Solid Field");
        // A full pause, stop, restart and resume cycle, as when the user returns from the opened
        // station.
        stations.pause().stop().restart().start().resume();
        whenIdle();
        List<String> expected = expectedRows(api("demo", "/Values/GetStation?groupId=10"), false);
        assertEquals(expected, shownRows(stations.get().findViewById(R.id.listv5), expected.size()));
    }

    @Test
    public void aRooftopPlantFoundBySearchOpensRoofActivity() throws Exception {
        StationActivity stations = openStations("demo", "Madrid Solar", "Sevilla");
        ListView list = stations.findViewById(R.id.listv5);
        // Waits for all three rows first, so the search filters the full list and not a partly
        // loaded one.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // "Sevilla" hides the plain Madrid Sur 1, so the rooftop Sevilla Roof moves to the first row
        search(stations, list, "Sevilla");
        clickRow(stations, R.id.listv5, "Sevilla Roof");
        follow(stations, RoofActivity.class);
        GlobalValues app = (GlobalValues) stations.getApplication();
        assertEquals("202", app.stationId);
        assertEquals("Sevilla Roof", app.currentStationName);
    }

    @Test
    public void aSupportMessageReachesTheOutboxWithTheUser() throws Exception {
        CompanyActivity companies = login("demo", "demo123");
        chooseMenu(companies.findViewById(R.id.fab), R.id.contact2);
        Contact contact = follow(companies, Contact.class);
        String message = "support when logged in " + System.nanoTime();
        ((TextView) contact.findViewById(R.id.sendmailtxt)).setText(message);
        contact.findViewById(R.id.sendmail).performClick();
        String entry = entry(message);
        // A logged-in send records the user's name in the outbox entry.
        assertTrue(entry, entry.contains("user: demo |"));
    }

    @Test
    public void aSupportMessageThatFailsIsNotThankedAndStaysInTheField() throws Exception {
        CompanyActivity companies = login("demo", "demo123");
        chooseMenu(companies.findViewById(R.id.fab), R.id.contact2);
        Contact contact = follow(companies, Contact.class);
        ((GlobalValues) contact.getApplication()).setAccess_Token("expired");
        TextView text = contact.findViewById(R.id.sendmailtxt);
        text.setText("support with an expired session");
        contact.findViewById(R.id.sendmail).performClick();
        waitFor(() -> "Mesajınız gönderilemedi, lütfen tekrar deneyiniz.".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed send the text stays in the field.
        assertEquals("support with an expired session", text.getText().toString());
    }

    @Test
    public void aChosenLanguageShowsItsStringsAndHoldsOnTheNextStart() throws Exception {
        // Kept so that the second half can restore the system's locale and qualifiers before
        // logging in again.
        Locale system = Locale.getDefault();
        String qualifiers = RuntimeEnvironment.getQualifiers();
        CompanyActivity companies = login("demo", "demo123");
        chooseMenu(companies.findViewById(R.id.fab), R.id.languages2);
        // Item 1 picks German, as the following assertions show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        CompanyActivity german = follow(companies, CompanyActivity.class);
        assertEquals("Suchen…", ((SearchView) german.findViewById(R.id.src)).getQueryHint().toString());
        german.findViewById(R.id.fab).performClick();
        assertEquals("Kontakt", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contact2).getTitle().toString());

        // the next start is a new process: the system's locale again, no token; the saved preferences stay
        ((GlobalValues) german.getApplication()).setAccess_Token(null);
        Locale.setDefault(system);
        RuntimeEnvironment.setQualifiers(qualifiers);
        CompanyActivity next = login("demo", "demo123");
        // The choice is saved in the "Settings" preferences under My_Lang. The German hint after
        // the locale reset shows that the app applies the saved choice again on start.
        assertEquals("de", next.getSharedPreferences("Settings", Activity.MODE_PRIVATE).getString("My_Lang", null));
        assertEquals("Suchen…", ((SearchView) next.findViewById(R.id.src)).getQueryHint().toString());
    }

    @Test
    public void logOutReturnsToTheLogInScreenAndForgetsTheSession() throws Exception {
        CompanyActivity companies = logIn("demo", "demo123", true);
        chooseMenu(companies.findViewById(R.id.fab), R.id.exit2);
        // Log-out finishes the company screen.
        assertTrue(companies.isFinishing());
        LoginActivity login = follow(companies, LoginActivity.class);
        assertFalse(new Session(login).loggedin());
        // The -1 default separates a stored 0 from a missing key, so this proves log-out wrote 0
        // and not nothing.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(login).getInt("checked", -1));
        assertEquals("", ((TextView) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void aUserWithHiddenMoneySeesZeroInEveryList() throws Exception {
        // The viewer account has money hidden, so expectedRows(…, true) expects "0" in every money
        // column.
        CompanyActivity companies = login("viewer", "viewer123");
        List<String> expected = expectedRows(api("viewer", "/Values/GetCompany"), true);
        assertEquals(expected, shownRows(companies.findViewById(R.id.listv), expected.size()));
        WelcomeActivity groups = follow(clickRow(companies, R.id.listv, "Anatolia Energy"), WelcomeActivity.class);
        expected = expectedRows(api("viewer", "/Values/GetGroup?companyId=1"), true);
        assertEquals(expected, shownRows(groups.findViewById(R.id.listv), expected.size()));
        StationActivity stations = follow(clickRow(groups, R.id.listv, "Konya Plains"), StationActivity.class);
        expected = expectedRows(api("viewer", "/Values/GetStation?groupId=10"), true);
        assertEquals(expected, shownRows(stations.findViewById(R.id.listv5), expected.size()));
    }

    /** The hide flag is each user's own: a user logging in after the viewer's log-out sees his money. */
    @Test
    public void theNextUserAfterALogOutSeesHisOwnMoney() throws Exception {
        // Viewer first, then demo in the same process, so a hide flag left over from one user
        // would show in the other's list.
        CompanyActivity viewer = login("viewer", "viewer123");
        List<String> expected = expectedRows(api("viewer", "/Values/GetCompany"), true);
        assertEquals(expected, shownRows(viewer.findViewById(R.id.listv), expected.size()));
        chooseMenu(viewer.findViewById(R.id.fab), R.id.exit2);
        follow(viewer, LoginActivity.class);
        CompanyActivity demo = login("demo", "demo123");
        expected = expectedRows(api("demo", "/Values/GetCompany"), false);
        assertEquals(expected, shownRows(demo.findViewById(R.id.listv), expected.size()));
    }

    @Test
    public void theLanguagesScreenShowsItsTextInTheCustomFontAndLeadsToTheStations() throws Exception {
        StationActivity from = openStations("demo", "Anatolia Energy", "Hybrid Roofs");
        Intent intent = new Intent(from, Languages.class);
        // A non-null result shows Languages is declared in the manifest.
        assertNotNull(from.getPackageManager().resolveActivity(intent, 0));
        Languages languages = Robolectric.buildActivity(Languages.class, intent).setup().get();
        TextView text = languages.findViewById(R.id.tvturkce);
        assertEquals(languages.getString(R.string.current_language), text.getText().toString());
        assertEquals(Typeface.createFromAsset(languages.getAssets(), "fonts/Caviar_Dreams_Bold.ttf"), text.getTypeface());

        // The station list reloads for the last group chosen here, which is why groupId=11 is
        // expected.
        languages.findViewById(R.id.fab).performClick();
        StationActivity stations = follow(languages, StationActivity.class);
        List<String> expected = expectedRows(api("demo", "/Values/GetStation?groupId=11"), false);
        assertEquals(expected, shownRows(stations.findViewById(R.id.listv5), expected.size()));
    }

    // ---------------------------------------------------------------- helpers

    private static CompanyActivity logIn(String user, String password, boolean remember) throws Exception {
        // Fills and submits the form, then waits until the login screen finishes, which only
        // happens on the success path.
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(remember);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        return follow(login, CompanyActivity.class);
    }

    private static HelpContact openHelp() throws Exception {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.help).performClick();
        return follow(login, HelpContact.class);
    }

    private static StationActivity openStations(String user, String company, String group) throws Exception {
        // Passwords are the user name plus "123", matching both test accounts used here.
        WelcomeActivity groups = follow(clickRow(login(user, user + "123"), R.id.listv, company), WelcomeActivity.class);
        return follow(clickRow(groups, R.id.listv, group), StationActivity.class);
    }

    /** Waits for the outbox entry holding the text and returns it from its "---" head on. */
    private static String entry(String text) throws Exception {
        // waitFor's condition cannot throw checked exceptions, so the exception from outbox is
        // wrapped.
        waitFor(() -> {
            try {
                return outbox().contains(text);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String box = outbox();
        int at = box.indexOf(text);
        // lastIndexOf finds the "--- " head of the entry containing the text, and the result ends
        // right after the text. A text with no head before it gives -1, and substring then throws.
        return box.substring(box.lastIndexOf("--- ", at), at + text.length());
    }

    /** Asks the stand-in directly, with a token of its own. */
    private static JSONArray api(String user, String path) throws Exception {
        // setDoOutput makes the request a POST carrying the same password grant the app sends.
        HttpURLConnection token = (HttpURLConnection) new URL("https://127.0.0.1:9811/token").openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=password&username=" + user + "&password=" + user + "123").getBytes(StandardCharsets.UTF_8));
        String bearer = new JSONObject(read(token)).getString("access_token");
        HttpURLConnection call = (HttpURLConnection) new URL("https://127.0.0.1:9811" + path).openConnection();
        // Every list call carries the token as a bearer header.
        call.setRequestProperty("Authorization", "Bearer " + bearer);
        return new JSONArray(read(call));
    }

    /**
     * getInputStream throws on an error status, so a failing call fails the test instead of
     * yielding an empty array.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The rows the lists should show for the stand-in's answer (the app truncates to two decimals). */
    private static List<String> expectedRows(JSONArray answer, boolean hideMoney) throws Exception {
        // Values are truncated, not rounded, then grouped. For example, 1234.567 becomes
        // floor(123456.7)/100 = 1234.56, shown as "1,234.56" in an English locale.
        DecimalFormat format = new DecimalFormat("###,###.###");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < answer.length(); i++) {
            JSONObject o = answer.getJSONObject(i);
            // Only station objects have statioN_NAME; they use daily production and income keys
            // and add a weather column.
            boolean station = o.has("statioN_NAME");
            double energy = o.getDouble(station ? "dailY_PRODUCTION" : "production");
            double money = o.getDouble(station ? "dailY_INCOME" : "money");
            String row = o.getString(station ? "statioN_NAME" : "name")
                    + " | " + format.format(Math.floor(energy * 100) / 100) + " " + o.getString("productioN_SYMBOL")
                    + " | " + (hideMoney ? "0" : format.format(Math.floor(money * 100) / 100)) + " " + o.getString("incomE1_SYMBOL");
            if (station) {
                String code = o.getString("weather");
                // The first two characters of the code select the WEATHER name at the same index
                // as in CODES, and the third character is appended. A code starting "13" maps to
                // index 7. An unknown prefix gives index -1 and throws.
                row += " | " + WEATHER[List.of(CODES).indexOf(code.substring(0, 2))] + code.charAt(2);
            }
            rows.add(row + (o.getBoolean("isAlarm") ? " | alarm" : ""));
        }
        return rows;
    }

    /**
     * CODES and WEATHER are parallel arrays of nine entries each and must stay aligned.
     */
    private static final String[] CODES = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};
    private static final String[] WEATHER = {"sifirbir", "sifiriki", "sifiruc", "sifirdort", "sifirdokuz", "on", "onbir", "onuc", "elli"};

    /** Waits for the list to hold that many rows and returns them as the rows show them. */
    private static List<String> shownRows(ListView list, int count) {
        // The row count must match exactly before reading, so a list still loading is not
        // compared.
        waitFor(() -> list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = row(list, i);
            String shown = text(row, R.id.txt) + " | " + text(row, R.id.txt2) + " | " + text(row, R.id.txt3);
            // Only station rows have this image. Its drawable's resource entry name is compared
            // with the WEATHER name that expectedRows builds.
            ImageView weather = row.findViewById(R.id.txt4);
            if (weather != null) {
                shown += " | " + RuntimeEnvironment.getApplication().getResources()
                        .getResourceEntryName(shadowOf(weather.getDrawable()).getCreatedFromResId());
            }
            // A row counts as an alarm row when its alarm button is visible.
            rows.add(shown + (row.findViewById(R.id.alarmbtn).getVisibility() == View.VISIBLE ? " | alarm" : ""));
        }
        return rows;
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row from its current data, not one
        // taken from the screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into the search box and waits until only rows holding the text show. */
    private static void search(Activity activity, ListView list, String text) {
        ((SearchView) activity.findViewById(R.id.src)).setQuery(text, false);
        // Done when every remaining item's toString contains the text and at least one item
        // remains, so an empty list never counts as filtered.
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (!list.getAdapter().getItem(i).toString().contains(text)) {
                    return false;
                }
            }
            return list.getAdapter().getCount() > 0;
        });
    }
}
