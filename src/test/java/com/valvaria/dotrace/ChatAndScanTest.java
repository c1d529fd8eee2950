/*
 * Robolectric tests of the chat and scan tabs of MainActivity, with every backend call answered by
 * the base class's stub and checked through its recorded state. The chat tests open the single
 * seeded message in an edit dialog, reject blank text, send new text and return to the orders tab.
 * They also check that a send still pending when the chat fragment is removed does not leave the
 * window untouchable. The scan tests go from the camera permission request (code 1001) to opening
 * the camera, then feed a decoded barcode straight into the view's private callback and confirm
 * the assignment. A typed order id takes the same assignment path, and an empty id is refused.
 */
package com.valvaria.dotrace;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 (chat) and 11 (scan), on their tabs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndScanTest extends DriverAppTest {

    /**
     * Looked up on each call instead of cached, so after a tab switch it reads the list in the
     * chat fragment's current view.
     */
    private RecyclerView chatList() {
        return main.getChatFragment().getView().findViewById(R.id.recyclerView);
    }

    // Job 10
    @Test
    public void chatListedEditedSentAndBackToOrders() {
        seedSession("jan", "geheim1");
        startMain();
        click(main.findViewById(R.id.tabChat));
        // The stub starts with one chat message for driver jan.
        assertEquals(1, chatList().getAdapter().getItemCount());
        click(chatList().findViewHolderForAdapterPosition(0).itemView);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText text = edit.findViewById(R.id.etEnterComment);
        assertEquals("Welkom jan, rij voorzichtig", text.getText().toString());

        // Text that is only whitespace counts as empty: a toast appears, the dialog stays open,
        // and the stub still holds just one message.
        text.setText("   ");
        click(edit.findViewById(R.id.btnOk));
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertEquals(1, stub.chat("jan").size());

        text.setText("Ik ben over 5 minuten terug");
        click(edit.findViewById(R.id.btnOk));
        // The stub keeps messages in arrival order, so the sent text is appended after the seeded
        // one.
        assertEquals(Arrays.asList("Welkom jan, rij voorzichtig", "Ik ben over 5 minuten terug"), stub.chat("jan"));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Message sent", ((TextView) result.findViewById(R.id.tvResponseMessage)).getText().toString());
        // Dismissing the result dialog switches back to the orders tab; both the title and the
        // fragment in the container show this.
        click(result.findViewById(R.id.btnOk));
        assertEquals("Orders", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        assertSame(main.getOrderFragment(), main.getSupportFragmentManager().findFragmentById(R.id.flContainer));

        click(main.findViewById(R.id.tabChat));
        // Opening the tab again reloads the chat from the backend, so the new message now appears
        // as a second row.
        assertEquals(2, chatList().getAdapter().getItemCount());
    }

    // A send still in flight when the chat fragment is destroyed must not leave the window untouchable
    @Test
    public void sendDroppedWithTheChatFragmentFreesTheScreen() {
        seedSession("jan", "geheim1");
        startMain();
        click(main.findViewById(R.id.tabChat));
        click(chatList().findViewHolderForAdapterPosition(0).itemView);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etEnterComment)).setText("Onderweg");
        // No idle() here: the backend call already ran inline on the trampolined io scheduler, but
        // its main-thread result is still queued, and the window stays flagged untouchable until
        // that result arrives.
        edit.findViewById(R.id.btnOk).performClick();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // commitNow removes the fragment synchronously, before the queued result runs; once the
        // looper is idled, the flag must still have been cleared.
        main.getSupportFragmentManager().beginTransaction().remove(main.getChatFragment()).commitNow();
        idle();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // Job 11: camera permission asked through PermissionManager (denied, then granted), a scanned code confirmed and assigned
    @Test
    public void scannedOrderConfirmedAndAssigned() throws Exception {
        seedSession("jan", "geheim1");
        startMain();
        click(main.findViewById(R.id.tabScan));
        // Opening the scan tab asks for only the CAMERA permission, with request code 1001.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        BarcodeView camera = ((DecoratedBarcodeView) main.getOrderScanFragment().getView().findViewById(R.id.embeddedBarcode)).getBarcodeView();
        // No camera is opened while the permission is missing.
        assertNull(camera.getCameraInstance());
        main.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant camera permission!", ShadowToast.getTextOfLatestToast());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 so the scanner has a camera to open once permission is granted.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Pausing and resuming runs the resume path again, which now opens the camera.
        mainController.pause().resume();
        idle();
        assertNotNull(camera.getCameraInstance());

        // BarcodeView keeps its callback in a private field; reflection reaches the callback
        // currently set so a decode can be delivered without camera frames.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(
                new BarcodeResult(new Result("1004", null, null, BarcodeFormat.CODE_128), null));
        // The decode result is handled through the main looper, and idling it makes the confirm
        // dialog appear.
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming assigns order 1004 to the session's driver on the backend.
        assertEquals("jan", stub.order("1004").owner);
        assertEquals("Order 1004 assigned to jan", ShadowToast.getTextOfLatestToast());
    }

    // Job 11: a typed id; an empty one is refused
    @Test
    public void typedOrderIdChecked() {
        seedSession("jan", "geheim1");
        startMain();
        click(main.findViewById(R.id.tabScan));
        View add = main.getOrderScanFragment().getView().findViewById(R.id.ivAddOrder);
        click(add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with an empty id shows a toast and leaves the dialog open.
        click(dialog.findViewById(R.id.btnSubmit));
        assertEquals("Please enter an order id", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.etEnterOrderId)).setText("1003");
        // A typed id goes through the same assignment path, so order 1003 ends up owned by jan.
        click(dialog.findViewById(R.id.btnSubmit));
        assertEquals("jan", stub.order("1003").owner);
    }
}
