/*
 * Robolectric tests of background location tracking and of crash reporting. For tracking,
 * simulated GPS fixes reach the app's location service, which posts each one to the backend stub
 * only while a session exists and while the service is alive. The same fix updates a notification,
 * whose address comes from a shadowed geocoder. For crash reporting, a handler writes a stack
 * trace file under a temporary external storage directory and then passes the exception to the
 * default handler that was in place when it was built.
 */
package com.valvaria.dotrace;

import android.Manifest;
import android.app.NotificationManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.valvaria.dotrace.helper.CustomizedExceptionHandler;
import com.valvaria.dotrace.service.LocationAddress;
import com.valvaria.dotrace.service.LocationServiceNew;
import com.valvaria.dotrace.session.repo.SessionRepo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 (location tracking) and 14 (crash reports). */
@RunWith(RobolectricTestRunner.class)
public class LocationAndCrashTest extends AppTestBase {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so report counts start
     * at zero.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stamps the fix with the current time, hands it to the listeners registered with the shadow
     * manager, and idles the looper so main-thread results run.
     */
    private static void fix(ShadowLocationManager gps, double lat, double longt) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(longt);
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
        idle();
    }

    /** A geocoder whose one address has its whole text in line 0, as many providers give it. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns exactly one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Markt 1, 2611 GW Delft");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void eachFixIsPostedWhileSessionExists() throws Exception {
        // Permission and an enabled GPS provider are set up before the service is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SessionRepo repo = seedSession("jan", "geheim1");
        // Only create() runs; no start command is sent.
        ServiceController<LocationServiceNew> service = Robolectric.buildService(LocationServiceNew.class).create();

        fix(gps, 52.37, 4.89);
        assertEquals(1, stub.gpsFixes().size());
        // The backend receives the driver name and both coordinates as strings, in that order.
        assertArrayEquals(new String[]{"jan", "52.37", "4.89"}, stub.gpsFixes().get(0));
        NotificationManager notifications = service.get().getSystemService(NotificationManager.class);
        String text = "";
        // Polls notification id 1 for up to 5 seconds, pumping the looper, until its text contains
        // the latitude.
        for (long end = System.currentTimeMillis() + 5000; !text.contains("52.37") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            text = String.valueOf(shadowOf(notifications).getNotification(1).extras.get("android.text"));
        }
        assertTrue(text, text.startsWith("Latitude: 52.37 Longitude: 4.89\n\nAddress:\nMarkt 1, 2611 GW Delft\n"));
        // The helper uses the same shadow geocoder, so its result starts with that one address
        // line followed by a newline.
        assertTrue(LocationAddress.Companion.getAddressFromLocation(52.37, 4.89, service.get()).startsWith("Markt 1, 2611 GW Delft\n"));

        // Once the session has ended, the next fix is not posted, so the count stays at 1.
        repo.sessionTimeOut();
        fix(gps, 52.0, 4.3);
        assertEquals(1, stub.gpsFixes().size());
        seedSession("jan", "geheim1");
        // The session is restored, but the service is destroyed, so this fix is not posted either.
        service.destroy();
        fix(gps, 52.1, 4.4);
        assertEquals(1, stub.gpsFixes().size());
    }

    @Test
    public void crashReportIsWrittenThenHandedOn() throws Exception {
        // The app's handler is already the default by the time the test body runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomizedExceptionHandler);
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        File storage = tmp.newFolder("storage");
        // Points external storage at the temporary folder so the report is written there.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        try {
            // Set before the handler is constructed; the assertion below shows the crash reaches
            // this recorder.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
            IllegalStateException crash = new IllegalStateException("boom");
            new CustomizedExceptionHandler(storage.getPath()).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get());
        } finally {
            // Restores the app's handler even if an assertion fails, so later tests see it.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        // Exactly one report is expected under DoTrace/Crash_Reports; it ends in .STACKTRACE,
        // starts with the exception's type and message, and includes this test method from the
        // stack trace.
        File[] reports = new File(storage, "DoTrace/Crash_Reports").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().endsWith(".STACKTRACE"));
        String trace = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(trace.contains("crashReportIsWrittenThenHandedOn"));
    }
}
