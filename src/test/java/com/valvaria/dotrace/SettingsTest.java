/*
 * Covers the settings tab, the LoginFragment inside MainActivity: hidden fields opened by repeated
 * taps, the payment-terminal switch, saving credentials and the exit dialog. openSettings must run
 * first, since it seeds a session, starts the main screen and fills the main and root fields that
 * the helpers read. Saving runs the login against the back end and reports through a dialog whose
 * message the tests read.
 */
package com.valvaria.dotrace;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvaria.dotrace.activity.LoginActivity;
import com.valvaria.dotrace.activity.MainActivity;
import com.valvaria.dotrace.fragment.LoginFragment;
import com.valvaria.dotrace.service.LocationServiceNew;
import com.valvaria.dotrace.session.repo.SessionRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the settings tab (LoginFragment). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings; null until it has run.
     */
    private MainActivity main;
    private View root;

    private SessionRepo openSettings() {
        SessionRepo repo = seedSession("jan", "geheim1");
        main = MainScreenTest.startMain(true, true);
        // Consumes the service started at launch, so the later check sees only the service started
        // by a successful save.
        shadowOf(main).getNextStartedService();
        main.findViewById(R.id.tabSettings).performClick();
        root = ((LoginFragment) MainScreenTest.shownFragment(main)).getView();
        return repo;
    }

    private void saveAs(String user, String password) {
        ((EditText) root.findViewById(R.id.etUser)).setText(user);
        ((EditText) root.findViewById(R.id.etPassword)).setText(password);
        root.findViewById(R.id.btnSave).performClick();
        idle();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvResponseMessage)).getText().toString();
    }

    @Test
    public void sixTapsRevealFieldsPosStoredAtOnceAndSaveLogsIn() {
        SessionRepo repo = openSettings();
        assertEquals("jan", ((EditText) root.findViewById(R.id.etUser)).getText().toString());
        View website = root.findViewById(R.id.tilWebsite);
        // Five taps keep the hidden fields gone; the sixth shows both website and address.
        for (int i = 0; i < 5; i++) root.findViewById(R.id.viewTap).performClick();
        assertEquals(View.GONE, website.getVisibility());
        root.findViewById(R.id.viewTap).performClick();
        assertEquals(View.VISIBLE, website.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tilAddress).getVisibility());

        root.findViewById(R.id.cbMyPOS).performClick();
        // The switch is stored as soon as it is clicked, before Save is pressed, and must survive
        // the later save.
        assertTrue(repo.isMyPOSPaymentEnable());

        ((EditText) root.findViewById(R.id.etAddress)).setText("Markt 5 Delft");
        saveAs("piet", "geheim2");
        assertEquals("Login successful", dialogText());
        assertEquals("piet", repo.getDeliverer());
        assertEquals("Markt 5 Delft", repo.getSessionFlat().getDestination());
        assertTrue(repo.isMyPOSPaymentEnable());
        assertEquals(LocationServiceNew.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // A failed login shows the failure string and clears the stored deliverer.
        saveAs("piet", "fout");
        assertEquals(main.getString(R.string.dialog_login__failure), dialogText());
        assertEquals("", repo.getDeliverer());
    }

    @Test
    public void exitEndsSessionStopsTrackingAndOpensLogin() {
        SessionRepo repo = openSettings();
        // Registers LocationServiceNew as running, so exiting has a running service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, LocationServiceNew.class);
        shadowOf(main.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        main.findViewById(R.id.ivPowerOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the exit dialog keeps the session.
        dialog.findViewById(R.id.btnExitCancel).performClick();
        assertEquals("jan", repo.getDeliverer());
        main.findViewById(R.id.ivPowerOff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOk).performClick();

        assertEquals("", repo.getDeliverer());
        assertEquals(LocationServiceNew.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
