package com.fenlalio.slavesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.PaymentHostStub;
import stubs.TerminalStub;

/**
 * Jobs 15-18 of the terminal SDK, run through POSHandler and OperationActivity against the terminal
 * and payment host stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalJobsTest {
    private PaymentHostStub host;
    private TerminalStub terminal;
    private final List<String> info = new CopyOnWriteArrayList<>();
    private final AtomicBoolean ready = new AtomicBoolean();
    private final AtomicReference<BluetoothDevice> connected = new AtomicReference<>();
    private final POSInfoListener infoListener = new POSInfoListener() {
        @Override
        public void onPOSInfoReceived(int command, int status, String description) {
            info.add(command + "/" + status + "/" + description);
        }

        @Override
        public void onTransactionComplete(TransactionData transactionData) {
        }
    };

    @Before
    public void setUp() throws Exception {
        POSHandler.setApplicationContext(RuntimeEnvironment.getApplication());
        POSHandler.setLanguage(Language.ENGLISH);
        POSHandler.setDefaultReceiptConfig(-1);
        host = PaymentHostStub.start();
    }

    @After
    public void tearDown() {
        if (terminal != null) terminal.stop();
        host.stop();
        await(() -> !POSHandler.getInstance().isConnected());
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Connects to the installed terminal stand-in through POSHandler and waits for onConnected. */
    private Activity connect() {
        POSHandler pos = POSHandler.getInstance();
        pos.setConnectionListener(connected::set);
        pos.setPOSReadyListener(() -> ready.set(true));
        pos.setPOSInfoListener(infoListener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pos.connectDevice(activity);
        await(() -> connected.get() != null);
        return activity;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static TransactionData result(OperationActivity screen) {
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getParcelableExtra("transaction_data");
    }

    @Test
    public void connectFindsTerminalDownloadsCertificatesAndCompletesOpenTransaction() throws Exception {
        // found by discovery, with a transaction left open and a host certificate the SDK lacks
        terminal = TerminalStub.install(host, false);
        String openSid = terminal.leaveOpenTransaction();
        connect();

        // onConnected comes once all that is done and the terminal is ready
        assertEquals(TerminalStub.ADDRESS, connected.get().getAddress());
        assertTrue(ready.get());
        assertEquals(openSid, TerminalStub.text(terminal.received("COMPLETE_TX").get(0), "SID_ORIGINAL"));
        assertEquals(1, terminal.received("GET_CERTIFICATE").size());
        assertArrayEquals(host.certificate, CertificateHelper.getCertificate(TerminalStub.fingerprint(host.certificate).getBytes()));
        assertEquals(null, terminal.openTransactionSid());
    }

    @Test
    public void purchaseFromPaymentScreenWithPresetAmountAndReceiptChoice() throws Exception {
        terminal = TerminalStub.install(host, true);
        Activity caller = connect();
        POSHandler.getInstance().openPaymentActivity(caller, 7, "12.5", "order-42");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        OperationActivity screen = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();

        // the terminal has a printer and no receipt mode is set: the user picks one
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.receipt_only_merchant_copy_radio)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TransactionData data = result(screen);
        assertEquals("12.50", data.getAmount());
        assertEquals("APPROVED", data.getApproval());
        assertEquals(6, data.getAuthCode().length());
        assertEquals(terminal.terminalId, data.getTerminalID());
        assertTrue(data.getTransactionDateLocal() != null);
        java.util.Map<String, byte[]> purchase = terminal.received("PURCHASE").get(0);
        assertEquals(Arrays.asList("12.50", "978", "order-42", "2"), Arrays.asList(TerminalStub.text(purchase, "AMOUNT"),
                TerminalStub.text(purchase, "CURRENCY"), TerminalStub.text(purchase, "REFERENCE"), TerminalStub.text(purchase, "PRINT_RECEIPT")));
        assertTrue(host.received.get(0).startsWith("MSG=PURCHASE;AMOUNT=12.50;"));
        assertEquals(1, terminal.printed.size());
        assertTrue(terminal.printed.get(0).endsWith("MERCHANT COPY"));
        assertEquals(null, terminal.openTransactionSid());
    }

    @Test
    public void presetPurchaseGoesOutOnceWhenTheScreenIsRecreated() throws Exception {
        terminal = TerminalStub.install(host, true);
        connect();
        POSHandler.setDefaultReceiptConfig(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationActivity.class)
                .putExtra("command", 1).putExtra("amount", "8").putExtra("tran_ref", "order-8");
        ActivityController<OperationActivity> controller = Robolectric.buildActivity(OperationActivity.class, intent).setup();
        // rotated while the purchase is under way
        controller.recreate();

        assertEquals("8.00", result(controller.get()).getAmount());
        assertEquals(1, terminal.received("PURCHASE").stream().filter(rq -> !rq.containsKey("DATA")).count());
        assertEquals(1, host.received.size());
    }

    @Test
    public void purchaseWithKeypadAmountSendsEReceiptCredentials() throws Exception {
        terminal = TerminalStub.install(host, true);
        terminal.printer = false;
        connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationActivity.class).putExtra("command", 1).putExtra("tran_ref", "kp-1");
        OperationActivity screen = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();
        for (int key : new int[]{R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_5, R.id.key_0})
            screen.findViewById(key).performClick();
        screen.findViewById(R.id.charge_btn).performClick();

        // no printer: the e-receipt is offered, then its address asked for once the card is paid
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) choice.findViewById(R.id.receipt_e_receipt)).setChecked(true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog credentials = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(credentials.getWindow().getDecorView(), EditText.class).setText("driver@example.com");
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("12.50", result(screen).getAmount());
        assertEquals("3", TerminalStub.text(terminal.received("PURCHASE").get(0), "PRINT_RECEIPT"));
        assertEquals("driver@example.com", TerminalStub.text(terminal.received("COMPLETE_TX").get(0), "CREDENTIAL"));
        assertTrue(terminal.printed.isEmpty());
    }

    @Test
    public void refundFromPaymentScreen() throws Exception {
        terminal = TerminalStub.install(host, true);
        connect();
        POSHandler.setDefaultReceiptConfig(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationActivity.class)
                .putExtra("command", 2).putExtra("amount", "4").putExtra("tran_ref", "order-7");
        OperationActivity screen = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();

        TransactionData data = result(screen);
        assertEquals("4.00", data.getAmount());
        assertEquals("APPROVED", data.getApproval());
        assertEquals("order-7", TerminalStub.text(terminal.received("REFUND").get(0), "REFERENCE"));
        assertTrue(host.received.get(0).startsWith("MSG=REFUND;AMOUNT=4.00;"));
        assertEquals(1, terminal.received("COMPLETE_TX").size());
    }

    @Test
    public void printReprintAndUpdateThroughPOSHandler() throws Exception {
        terminal = TerminalStub.install(host, true);
        connect();
        POSHandler pos = POSHandler.getInstance();
        pos.purchase("3.1", "r-9", 3);
        await(() -> info.contains("3/10/Completed"));

        pos.printReceipt(new ReceiptData("Order 9\nTotal 3.10"));
        await(() -> info.contains("8/10/Completed"));
        pos.reprintReceipt();
        await(() -> info.contains("7/10/Completed"));
        assertEquals("Order 9\nTotal 3.10", terminal.printed.get(0));
        assertTrue(terminal.printed.get(1).startsWith("PURCHASE 3.10 978 REF r-9 AUTH "));

        pos.update();
        await(() -> info.contains("6/10/Completed") && host.received.size() == 3);
        assertEquals("1.1", terminal.firmware);
        assertTrue(host.received.get(2).startsWith("MSG=UPDATE_DONE;FIRMWARE=1.1"));
    }

    @Test
    public void paymentHostDownEndsUpdateAndPurchaseWithConnectionError() throws Exception {
        terminal = TerminalStub.install(host, true);
        connect();
        host.stop();
        POSHandler.getInstance().update();
        await(() -> info.contains("6/4/Connection error"));

        // the payment screen stops its progress
        POSHandler.setDefaultReceiptConfig(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationActivity.class).putExtra("command", 1);
        OperationActivity screen = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();
        screen.findViewById(R.id.key_5).performClick();
        screen.findViewById(R.id.charge_btn).performClick();
        View progress = screen.findViewById(R.id.progress_layout);
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, terminal.received("PURCHASE").size());
    }

    @Test
    public void hostThatNeverRepliesTimesOut() throws Exception {
        // the connection is accepted (backlog) and nothing is ever sent back
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            IPAYHostCommunication relay = new IPAYHostCommunication("127.0.0.1", silent.getLocalPort(), new byte[]{0, 3, 'x'}, new ArrayList<>());
            relay.setTimeout(1);
            AtomicReference<byte[]> reply = new AtomicReference<>(new byte[0]);
            Thread exchange = new Thread(() -> reply.set(relay.doInBackground()));
            exchange.setDaemon(true);
            exchange.start();
            exchange.join(10000);
            assertFalse("still waiting for the host", exchange.isAlive());
            assertNull(reply.get());
        }
    }

    @Test
    public void searchStartedAgainAfterStopReportsTheDeviceAgain() {
        List<String> found = new CopyOnWriteArrayList<>();
        SearchBluetoothDevices search = new SearchBluetoothDevices(RuntimeEnvironment.getApplication(), new SearchBluetoothDevices.OnDeviceDiscoverListener() {
            @Override
            public void onDeviceDiscovered(BluetoothDevice device) { found.add(device.getAddress()); }

            @Override
            public void onDiscoveryFinished() { }
        });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TerminalStub.ADDRESS);
        for (int run = 0; run < 2; run++) {
            search.startSearch();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            shadowOf(Looper.getMainLooper()).idle();
            search.stopSearch();
        }
        assertEquals(Arrays.asList(TerminalStub.ADDRESS, TerminalStub.ADDRESS), found);
    }

    @Test
    public void errorsReachInfoListenerWithTheirText() throws Exception {
        POSHandler.setLanguage(Language.DUTCH);
        POSHandler pos = POSHandler.getInstance();
        pos.setPOSInfoListener(infoListener);
        // no link yet
        pos.printReceipt(new ReceiptData("x"));
        assertEquals("8/4/Terminal niet verbonden", info.get(0));

        terminal = TerminalStub.install(host, true);
        terminal.printer = false;
        connect();
        pos.printReceipt(new ReceiptData("x"));
        await(() -> info.contains("8/24/Printerfout"));
    }

    @Test
    public void requestsAndRepliesKeepBinaryAndChainValues() {
        byte[] data = {0, '\r', '\n', '=', (byte) 0xFF, 'A'};
        byte[] bytes = MPOSRequest.hostResponse("PURCHASE".getBytes(), "sid-1".getBytes(), data).toBytes();
        assertTrue(new String(bytes).startsWith("PROTOCOL=IPP\r\nVERSION="));
        MPOSResponse parsed = MPOSResponse.Parse(bytes, 0, bytes.length);
        assertArrayEquals(new byte[]{0, 8, 0, '\r', '\n', '=', (byte) 0xFF, 'A'}, parsed.getResponse("DATA"));
        assertEquals("sid-1", new String(parsed.getResponse("SID")));

        byte[] reply = "PRIMARY_CHAIN=AB=CD;EF\r\nSTAGE=5\r\nCERT=\u0000\u0005\r\n=\r\n".getBytes();
        parsed = MPOSResponse.Parse(reply, 0, reply.length);
        assertEquals("AB=CD;EF", new String(parsed.getResponse("PRIMARY_CHAIN")));
        assertEquals("5", new String(parsed.getResponse("STAGE")));
        assertArrayEquals(new byte[]{0, 5, '\r', '\n', '='}, parsed.getResponse("CERT"));
    }
}
