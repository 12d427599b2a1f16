/*
 * Robolectric smoke tests of the app's start. The first checks that the login form rejects each
 * half-empty pair with a toast and sends nothing: no dialog, no navigation, no finish. The second
 * logs in and puts company, group and station values on the application object. It then starts
 * every activity the manifest declares to RESUMED and inflates every layout file under
 * src/main/res/layout.
 */
package esso.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import esso.solar.GlobalValues.GlobalValues;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    @Test
    public void logInWantsBothFieldsBeforeAnythingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Two cases: the password missing, then the username missing.
        for (String[] fields : new String[][]{{"demo", ""}, {"", "demo123"}}) {
            ((TextView) login.findViewById(R.id.username)).setText(fields[0]);
            ((TextView) login.findViewById(R.id.password)).setText(fields[1]);
            login.findViewById(R.id.login).performClick();
            TestSupport.settle();
            assertEquals("Lütfen kullanıcı adı ve şifrenizi giriniz.", ShadowToast.getTextOfLatestToast());
            // login() opens a ProgressDialog before queuing the request, so no dialog means no
            // request was sent.
            assertNull("a request was sent", ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void everyActivityOfTheManifestStartsAndEveryLayoutInflates() throws Exception {
        CompanyActivity companies = TestSupport.login("demo", "demo123");
        GlobalValues app = (GlobalValues) companies.getApplication();
        // Set directly, so the activities started below without the list screens before them have
        // a company, group and station to work with.
        app.companyID = "1";
        app.GroupId = "10";
        app.stationId = "101";
        app.currentStationName = "Konya GES 1";
        app.stationnames = new ArrayList<>(Arrays.asList("Konya GES 1", "Konya GES 2"));
        app.istasyonidlist = new ArrayList<>(Arrays.asList("101", "102"));
        app.isRoofList = new ArrayList<>(Arrays.asList("false", "false"));
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // This count must change whenever an activity is added to or removed from the manifest.
        assertEquals(16, activities.length);
        for (ActivityInfo info : activities) {
            AppCompatActivity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(AppCompatActivity.class))
                    .setup().get();
            TestSupport.settle();
            assertEquals(info.name, Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        }
        LayoutInflater inflater = LayoutInflater.from(companies);
        // The path is relative to the working directory, so the test must run from the module
        // root. Each file name minus ".xml" is resolved to a layout id.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            // A FrameLayout parent with attach set to false gives the root layout params without
            // adding it anywhere.
            assertTrue(name, inflater.inflate(id, new FrameLayout(companies), false) != null);
        }
    }
}
