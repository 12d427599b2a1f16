package esso.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.Chart;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Test helpers: starts the backend stand-in (stubs/backend) when nothing answers on port 9811,
 * waits for Volley's answers on the main looper and follows the intents a screen starts.
 * The test classes extend it, so that no answer of one test is delivered into the next.
 */
public class TestSupport {
    public static final File OUTBOX = new File("target/outbox.txt");
    private static Process backend;

    protected TestSupport() {
    }

    /** Cancels what is left in the app's queue and waits until it is gone. */
    @After
    public void drainRequests() throws Exception {
        Field instance = Mysingleton.class.getDeclaredField("mInstance");
        Field queueField = Mysingleton.class.getDeclaredField("requestQueue");
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        instance.setAccessible(true);
        queueField.setAccessible(true);
        current.setAccessible(true);
        if (instance.get(null) == null) {
            return;
        }
        RequestQueue queue = (RequestQueue) queueField.get(instance.get(null));
        queue.cancelAll(request -> true);
        Set<?> pending = (Set<?>) current.get(queue);
        waitFor(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }

    public static synchronized void backend() throws Exception {
        if (answers()) {
            return;
        }
        new File("target").mkdirs();
        backend = new ProcessBuilder("java", "stubs/backend/Backend.java", "9811", OUTBOX.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        for (int i = 0; i < 600 && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!answers()) {
            fail("the backend stand-in did not start: see target/backend.log");
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 9811), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String outbox() throws Exception {
        return OUTBOX.exists() ? new String(Files.readAllBytes(OUTBOX.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main looper until the condition holds (Volley delivers its answers there). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets pending answers arrive for a while, for checks that nothing changes. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no progress dialog shows: until then a user can tap nothing else. */
    public static void whenIdle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Taps the view as soon as a user could. */
    public static void click(View view) {
        whenIdle();
        view.performClick();
    }

    /** Starts, as the system would, the activity that {@code from} asked for last. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Logs in through the log-in screen and returns the company list it opens. */
    public static CompanyActivity login(String user, String password) throws Exception {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing());
        return follow(login, CompanyActivity.class);
    }

    /** Opens a station from the lists as a user would: log-in, company, group, station row. */
    public static Activity openStation(String user, String company, String group, String station) throws Exception {
        CompanyActivity companies = login(user, user + "123");
        WelcomeActivity groups = follow(clickRow(companies, R.id.listv, company), WelcomeActivity.class);
        StationActivity stations = follow(clickRow(groups, R.id.listv, group), StationActivity.class);
        clickRow(stations, R.id.listv5, station);
        Intent intent = shadowOf(stations).getNextStartedActivity();
        assertNotNull("no plant screen started", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Waits for the row whose map holds the text, clicks it and returns the activity. */
    public static <T extends Activity> T clickRow(T activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(text)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        whenIdle();
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], list.getItemIdAtPosition(row[0]));
        return activity;
    }

    /** Taps a chart at the middle of the slot of that x index. */
    public static void tap(Chart<?> chart, int xIndex) {
        int width = chart.getWidth() - chart.getPaddingLeft() - chart.getPaddingRight();
        float x = width <= 0 ? xIndex : chart.getPaddingLeft() + (xIndex + 0.5f) * width / chart.getData().getXValCount();
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Moves the calendar's week until the day shows, then taps it. */
    public static void pickDay(CollapsibleCalendar calendar, LocalDate day) {
        whenIdle();
        String step = day.isBefore(LocalDate.now()) ? "prev-week" : "next-week";
        for (int i = 0; i < 60 && calendar.findViewWithTag("day-" + day) == null; i++) {
            calendar.findViewWithTag(step).performClick();
        }
        calendar.findViewWithTag("day-" + day).performClick();
    }

    /** Opens the popup menu behind the button and chooses the item. */
    public static void chooseMenu(View button, int itemId) {
        click(button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Every shown text below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
