/*
 * Drives MainActivity under Robolectric through its start-up checks: permissions, the GPS provider
 * and the stored session decide which fragment opens, whether the location service starts and
 * whether the driver is sent back to login. startMain grants permissions and sets the GPS provider
 * state before the activity is built, because both are read during setup; the tests then click the
 * title-bar icons and tabs and read the fragment, title and dialogs. startMain and shownFragment
 * are package-visible statics so other screen tests reuse the same launch path.
 */
package com.valvaria.dotrace;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvaria.dotrace.activity.LoginActivity;
import com.valvaria.dotrace.activity.MainActivity;
import com.valvaria.dotrace.fragment.ChatFragment;
import com.valvaria.dotrace.fragment.LoginFragment;
import com.valvaria.dotrace.fragment.OrderFragment;
import com.valvaria.dotrace.fragment.OrderScanFragment;
import com.valvaria.dotrace.service.LocationServiceNew;
import com.valvaria.dotrace.session.repo.SessionRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * The order matters: withoutSessionOpensSettingsAndStartsNoService compares this array element
     * by element with the permissions the activity requests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * With permitted false nothing is granted, so the activity's permission request stays open for
     * the test to answer through onRequestPermissionsResult; locationOn only toggles GPS, not the
     * network provider.
     */
    static MainActivity startMain(boolean permitted, boolean locationOn) {
        Application app = RuntimeEnvironment.getApplication();
        if (permitted) shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Tab clicks commit fragment transactions asynchronously; executing them first keeps
     * findFragmentById from returning the previous tab's fragment. Callers check the result with
     * instanceof.
     */
    static Object shownFragment(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void tabsButtonsServiceAndBack() {
        seedSession("jan", "geheim1");
        MainActivity main = startMain(true, true);
        assertTrue(shownFragment(main) instanceof OrderFragment);
        assertEquals("Orders", title(main));
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(LocationServiceNew.class.getName(), service.getComponent().getClassName());
        // The stored timeout must lie more than 23 hours (23 × 3,600,000 = 82,800,000 ms) after
        // now once the main screen has opened.
        assertTrue(sessionRepo().getSessionTimeOut() > System.currentTimeMillis() + 23 * 3600_000L);

        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Closing order 1002 and reloading should drop the list from 2 rows to 1; the list is
        // looked up again because reload may replace its adapter.
        stub.order("1002").closed = true;
        main.findViewById(R.id.ivReload).performClick();
        idle();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        main.findViewById(R.id.ivNavigate).performClick();
        // The back-to-restaurant confirmation is an AppCompat dialog, so its title is read from
        // the appcompat alertTitle view rather than through ShadowAlertDialog.
        android.support.v7.app.AlertDialog back = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Terug naar restaurant?", ((TextView) back.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        back.dismiss();

        // Each tab switch also changes the title-bar icons: chat keeps reload but hides navigate,
        // scan hides reload, settings shows the power-off icon.
        main.findViewById(R.id.tabChat).performClick();
        assertTrue(shownFragment(main) instanceof ChatFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivReload).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ivNavigate).getVisibility());
        main.findViewById(R.id.tabScan).performClick();
        assertTrue(shownFragment(main) instanceof OrderScanFragment);
        assertEquals("Scan", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.ivReload).getVisibility());
        main.findViewById(R.id.tabSettings).performClick();
        assertTrue(shownFragment(main) instanceof LoginFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivPowerOff).getVisibility());
        main.findViewById(R.id.ivPowerOff).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOk));

        // Back does not finish the activity; it starts the launcher home intent, so the app only
        // moves to the background.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void expiredSessionSendsDriverBackToLogin() {
        SessionRepo repo = seedSession("jan", "geheim1");
        // Puts the session time one hour (3,600,000 ms) in the past, so the check at start-up
        // treats the session as expired.
        repo.setSessionTime(System.currentTimeMillis() - 3600_000L);
        MainActivity main = startMain(true, true);
        assertTrue(ShadowToast.showedToast("Session Expired. Please login again."));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", repo.getDeliverer());
        // Although setSessionTime was given a past time, the timeout read here must lie in the
        // future after the expiry path has run.
        assertTrue(repo.getSessionTimeOut() > System.currentTimeMillis());
    }

    @Test
    public void withoutSessionOpensSettingsAndStartsNoService() {
        // No session is seeded and no permission granted, so the activity opens Settings and
        // requests both permissions.
        MainActivity main = startMain(false, true);
        assertTrue(shownFragment(main) instanceof LoginFragment);
        assertEquals("Settings", title(main));
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // 0 is PackageManager.PERMISSION_GRANTED for each entry; even with both granted, the
        // missing session yields the session_timeout toast and no service.
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0});
        assertEquals(main.getString(R.string.session_timeout), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void deniedLocationStartsNoService() {
        seedSession("jan", "geheim1");
        MainActivity main = startMain(false, true);
        // -1 is PackageManager.PERMISSION_DENIED, so the location service must not start even with
        // a valid session.
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1});
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void locationOffAsksForSettingsInsteadOfStartingService() {
        seedSession("jan", "geheim1");
        MainActivity main = startMain(true, false);
        // With GPS off the activity shows an Enable Location alert instead of starting the
        // service; its positive button opens the system location settings.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Location", shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedService());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
