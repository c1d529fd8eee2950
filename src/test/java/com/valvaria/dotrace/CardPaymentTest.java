/*
 * Robolectric tests drive the app's card-terminal flows against a simulated payment host and
 * terminal, next to the backend stub and session set-up from the base classes. Each test seeds a
 * session, starts an activity and triggers a payment; pay() then runs the payment screen the app
 * started for a result, waits for it to finish, and delivers that result back to the caller. The
 * host and terminal are started before every test and stopped after it. Teardown also waits until
 * the shared POSHandler instance reports it is disconnected and then clears its listener, so no
 * connection or listener carries over into the next test.
 */
package com.valvaria.dotrace;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fenlalio.slavesdk.OperationActivity;
import com.fenlalio.slavesdk.POSHandler;
import com.fenlalio.slavesdk.TransactionData;
import com.valvaria.dotrace.activity.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;
import stubs.PaymentHostStub;
import stubs.TerminalStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's terminal paths: job 7 paid by card with POS enabled, job 12's test transaction. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest extends DriverAppTest {
    /**
     * Records the raw messages the host received; the first one is checked for its purchase prefix
     * and amount.
     */
    private PaymentHostStub host;
    private TerminalStub terminal;

    @Before
    public void startTerminal() throws Exception {
        host = PaymentHostStub.start();
        terminal = TerminalStub.install(host, true);
    }

    @After
    public void stopTerminal() {
        terminal.stop();
        host.stop();
        // POSHandler.getInstance() returns one instance for the whole test run, so the test waits
        // until it has actually dropped the terminal connection before the next test starts.
        await(() -> !POSHandler.getInstance().isConnected());
        POSHandler.getInstance().setConnectionListener(null);
    }

    /** Runs the SDK's payment screen the caller started and returns its result to the caller. */
    private TransactionData pay(Activity caller) {
        // Consumes the queued start request; the same intent builds the screen and keys
        // receiveResult, which matches it back to the caller's pending request.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        OperationActivity screen = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();
        // The screen finishes by itself once the terminal exchange completes off the main thread,
        // so the looper is pumped until it does.
        await(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), result);
        // Runs the main-thread work the caller posted while handling the result, such as the alert
        // dialog or the toast.
        idle();
        return result.getParcelableExtra("transaction_data");
    }

    /** Whether a receiver for Bluetooth state changes is still registered. */
    private static boolean stateReceiverLeft() {
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    // Job 7: pin with POS enabled connects the terminal, pays on its screen, reports status 8 after the alert
    @Test
    public void posPinPaymentRunsTerminalAndReportsStatus8() {
        seedSession("jan", "geheim1");
        // A second repo over the same "do_trace" preferences, so this setting is visible to the
        // app's own repo.
        AppTestBase.sessionRepo().enableMyPOSPayment(true);
        startMain();
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, tapOrder(0)).setup();
        OrderActivity order = controller.get();
        click(order.findViewById(R.id.viewPOSPayment));
        // The first tap finds no terminal connected, so only this toast appears; the tip dialog
        // follows later, once the connection is made.
        assertEquals("POS Device not connected", ShadowToast.getTextOfLatestToast());

        // once the terminal is ready, onConnected opens the tip dialog by itself: pay at once
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tipDialog = ShadowDialog.getLatestDialog();
        ((EditText) tipDialog.findViewById(R.id.etEnterTip)).setText("1.50");
        click(tipDialog.findViewById(R.id.ivAddToCart));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnPay));
        // The backend already records the payment type as pin before the terminal is involved.
        assertEquals("pin", stub.order("1001").paymentType);

        TransactionData data = pay(order);
        assertEquals("20.00", data.getAmount());
        // The terminal's PURCHASE message, the host's first message and the returned
        // TransactionData must all carry the same 20.00 amount.
        assertEquals("20.00", TerminalStub.text(terminal.received("PURCHASE").get(0), "AMOUNT"));
        assertTrue(host.received.get(0).startsWith("MSG=PURCHASE;AMOUNT=20.00;"));
        // The status is reported only after the approval alert is confirmed, not when the result
        // first arrives.
        assertNotEquals("8", stub.order("1001").status);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("Approval: APPROVED\n"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        BackendStub.Order o = stub.order("1001");
        assertEquals("8", o.status);
        assertTrue(o.closed);
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        controller.destroy();
        // Destroying the activity must unregister its Bluetooth state receiver.
        assertFalse(stateReceiverLeft());
    }

    // Job 12: the settings tab's test transaction pays 0.50 and its result reaches the fragment
    @Test
    public void testTransactionPaysHalfAEuroThroughTerminal() {
        seedSession("jan", "geheim1");
        // permissions granted, so the payment screen is the only activity started for a result
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        startMain();
        click(main.findViewById(R.id.tabSettings));
        click(main.getLoginFragment().getView().findViewById(R.id.btnTestTransaction));
        // Peek, not get, so that pay() can still consume the start request.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The completion toast must not appear before the payment screen has returned its result.
        assertNotEquals("Transaction completed", ShadowToast.getTextOfLatestToast());

        TransactionData data = pay(main);
        assertEquals("0.50", data.getAmount());
        assertEquals("APPROVED", data.getApproval());
        // The terminal must receive exactly one COMPLETE_TX message for the test transaction.
        assertEquals(1, terminal.received("COMPLETE_TX").size());
        assertEquals("Transaction completed", ShadowToast.getTextOfLatestToast());
        mainController.destroy();
        assertFalse(stateReceiverLeft());
    }
}
