/*
 * Drives OrderActivity through its payment and navigation buttons and checks what the back-end
 * stub recorded for the order. openOrder reaches the activity as a driver would: a session is
 * seeded, the main screen starts and a row tap's intent is used to build OrderActivity, since
 * Robolectric only records started activities. tipAndPay then walks the tip dialog and the final
 * amount dialog, returning the shown total for the test to check.
 */
package com.valvaria.dotrace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valvaria.dotrace.activity.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (pay without the terminal), 8 (already paid) and 9 (navigate to one order) in OrderActivity. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends DriverAppTest {

    /** Opens the order at the given row of the orders tab, as a tap does. */
    private OrderActivity openOrder(int position) {
        seedSession("jan", "geheim1");
        startMain();
        // The intent from tapOrder is built by hand into an activity; Robolectric does not launch
        // it by itself.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, tapOrder(position)).setup().get();
        idle();
        return order;
    }

    /** Enters a tip in the open tip dialog, confirms it and pays in the final amount dialog. */
    private String tipAndPay(String tip) {
        Dialog tipDialog = ShadowDialog.getLatestDialog();
        ((EditText) tipDialog.findViewById(R.id.etEnterTip)).setText(tip);
        click(tipDialog.findViewById(R.id.ivAddToCart));
        Dialog pay = ShadowDialog.getLatestDialog();
        // The total is read before paying because paying finishes the activity.
        String amount = ((TextView) pay.findViewById(R.id.tvFinalPayment)).getText().toString();
        click(pay.findViewById(R.id.btnPay));
        return amount;
    }

    // Job 7: pin with a tip, checked against maxtip, reported as status 8
    @Test
    public void pinPaymentWithTipReportsStatus8() {
        OrderActivity order = openOrder(0);
        click(order.findViewById(R.id.viewPOSPayment));
        // With the terminal disabled a toast says so and the tip dialog opens instead.
        assertEquals("POS transaction is disabled", ShadowToast.getTextOfLatestToast());
        Dialog tipDialog = ShadowDialog.getLatestDialog();
        EditText tip = tipDialog.findViewById(R.id.etEnterTip);
        // A tip of 7 is over the allowed maximum: the alert shows and the confirm button is
        // disabled until a smaller tip is entered.
        tip.setText("7");
        assertEquals(android.view.View.VISIBLE, tipDialog.findViewById(R.id.tvTipAlert).getVisibility());
        assertFalse(tipDialog.findViewById(R.id.ivAddToCart).isEnabled());

        // Order 1001's price 18.50 plus a 2.50 tip gives the shown total of 21.00.
        assertEquals("€ 21.00", tipAndPay("2.50"));
        BackendStub.Order o = stub.order("1001");
        assertEquals("pin", o.paymentType);
        assertEquals("2.50", o.tip);
        assertEquals("8", o.status);
        assertTrue(o.closed);
        // Another order is still open, so no return to the restaurant is reported.
        assertTrue(stub.returns().isEmpty());
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }

    // Job 7: the last open order, by credit card: status 9, then the return to the restaurant
    @Test
    public void lastOrderByCreditCardReportsStatus9AndReturn() {
        // With 1001 closed, order 1002 is the only open order and sits in row 0.
        stub.order("1001").closed = true;
        OrderActivity order = openOrder(0);
        click(order.findViewById(R.id.viewPOSCreditPayment));
        // An empty tip adds nothing, so the total equals the order price of 24.75.
        assertEquals("€ 24.75", tipAndPay(""));
        assertEquals("creditcard", stub.order("1002").paymentType);
        assertEquals("9", stub.order("1002").status);
        assertEquals(1, stub.returns().size());
        // The single return record holds the driver name, the order id and a phone number.
        assertArrayEquals(new String[]{"jan", "1002", "0612345678"}, stub.returns().get(0));
        assertTrue(order.isFinishing());
    }

    // Job 8
    @Test
    public void alreadyPaidReportsCashWithoutTipAsStatus1() {
        OrderActivity order = openOrder(1);
        click(order.findViewById(R.id.viewAlreadyPaid));
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.etEnterComment)).setText(" Betaald bij de kassa ");
        click(comment.findViewById(R.id.ivAddToCart));
        BackendStub.Order o = stub.order("1002");
        assertEquals("cash", o.paymentType);
        assertEquals("0", o.tip);
        assertEquals("1", o.status);
        assertEquals("Betaald bij de kassa", o.message);
        assertTrue(order.isFinishing());
    }

    // Job 9
    @Test
    public void mapButtonNavigatesToTheOrder() {
        OrderActivity order = openOrder(0);
        click(order.findViewById(R.id.btnNavigateMap));
        Intent map = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // The query is a geo URI centred on 0,0 with the order's address as the search text, sent
        // to the maps app package.
        assertEquals("geo:0,0?q=Kerkstraat 12, Amsterdam", map.getData().toString());
    }
}
