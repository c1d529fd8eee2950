/*
 * Exercises the orders tab of MainActivity: the list loaded from the back end, row taps that open
 * OrderActivity, route selection through the row checkboxes and the route dialogs, and the
 * back-to-restaurant action. Each test seeds a session, starts the main screen and then finds
 * views through the order fragment, looking them up on every call because reloads may replace
 * them. The best-route test swaps in a local maps server by setting HTTPS proxy properties and a
 * socket factory, restoring both in finally.
 */
package com.valvaria.dotrace;

import android.app.Activity;
import android.app.Dialog;
import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvaria.dotrace.activity.OrderActivity;
import com.valvaria.dotrace.model.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.MapsStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 (orders list), 5 (route) and 6 (back to restaurant) in the orders tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndRouteTest extends DriverAppTest {

    /**
     * Looked up on every call rather than cached, since the fragment and its view can be recreated
     * between steps.
     */
    private View root() {
        return main.getOrderFragment().getView();
    }

    private RecyclerView list() {
        return root().findViewById(R.id.recyclerView);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so position
     * must be a row currently on screen; here only 0 and 1 are used.
     */
    private void check(int position) {
        click(list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cbSelectRoute));
    }

    // Job 4
    @Test
    public void ordersListedTapOpensOrderAndReloadsAfterward() {
        seedSession("jan", "geheim1");
        startMain();
        assertEquals(2, list().getAdapter().getItemCount());
        TextView price = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOrderPrice);
        // Row 0 shows its price with a euro sign and two decimals.
        assertEquals("€ 18.50", price.getText().toString());
        assertEquals(View.GONE, root().findViewById(R.id.tvNoData).getVisibility());

        Intent opened = tapOrder(1);
        assertEquals(OrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.<OrderInfo>getParcelableExtra("orderInfo").getOid());
        assertEquals(2, opened.getIntExtra("lastRecord", 0));
        // the row tap selected the order as its box does; a second tap deselects it
        CheckBox box = list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbSelectRoute);
        assertTrue(box.isChecked());
        tapOrder(1);
        assertFalse(box.isChecked());
        assertEquals(View.GONE, root().findViewById(R.id.btnNavigateMap).getVisibility());

        // Closing both orders and handing RESULT_OK back to the main screen makes it reload: no
        // rows remain, the empty-list text shows, and a single item decoration means reloading did
        // not stack another.
        stub.order("1001").closed = true;
        stub.order("1002").closed = true;
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root().findViewById(R.id.tvNoData).getVisibility());
        assertEquals(1, list().getItemDecorationCount());
    }

    @Test
    public void wrongSecretShowsServerMessageAndNoList() {
        // A wrong secret shows the server's message as a toast and leaves the list without an
        // adapter.
        seedSession("jan", "fout");
        startMain();
        assertEquals("Unknown driver or wrong secret", ShadowToast.getTextOfLatestToast());
        assertNull(list().getAdapter());
    }

    // Job 5: plan route links the checked orders in checked order, ending at the destination
    @Test
    public void planRouteLinksCheckedOrdersInCheckedOrder() {
        seedSession("jan", "geheim1");
        startMain();
        View navigate = root().findViewById(R.id.btnNavigateMap);
        // The navigate button stays hidden until at least one order is checked.
        assertEquals(View.GONE, navigate.getVisibility());
        check(1);
        check(0);
        assertEquals(View.VISIBLE, navigate.getVisibility());

        // From the route dialog, plan route builds a maps URL whose daddr holds the checked
        // orders' addresses in the order they were checked, joined by "+to:", with the destination
        // last; spaces become '+' and commas %2C.
        click(navigate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tvExitMessage).getVisibility());
        click(dialog.findViewById(R.id.btnPlanRoute));
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?daddr=Dorpsweg+3%2C+Haarlem+to:Kerkstraat+12%2C+Amsterdam+to:Markt+1%2C+Delft",
                maps.getData().toString());
    }

    // Job 5: best route needs a location; without providers the host asks for one, without a fix it falls back
    @Test
    public void bestRouteWithoutLocationEndsInAlertOrSelectionDialog() {
        seedSession("jan", "geheim1");
        startMain();
        LocationManager lm = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are turned off so the best-route path cannot get a location and shows the
        // Enable Location alert.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        check(0);
        click(root().findViewById(R.id.btnNavigateMap));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnGoogleRoute));
        assertEquals("Enable Location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With GPS on but no fix ever simulated, the route dialog reappears with its message shown
        // and says no suggested route was found.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(root().findViewById(R.id.btnNavigateMap));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnGoogleRoute));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvExitMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().startsWith("Could not find Google suggested route"));
    }

    // Job 5: best route geocodes the last fix and opens maps/dir with the waypoints in the order Directions gives
    @Test
    public void bestRouteOpensDirectionsWithTheWaypointsInTheAnsweredOrder() throws Exception {
        MapsStub maps = MapsStub.start();
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(maps.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(maps.trust());
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
            seedSession("jan", "geheim1");
            startMain();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.37);
            fix.setLongitude(4.89);
            // Supplies a GPS fix at 52.37, 4.89, which the expected URL carries as its origin
            // "Position+52.37%2C4.89".
            shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
            // checked Kerkstraat then Dorpsweg; the stand-in visits its waypoints sorted
            check(0);
            check(1);
            click(root().findViewById(R.id.btnNavigateMap));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btnGoogleRoute));

            // The maps activity starts only after network replies arrive, so the test polls until
            // one is queued instead of asserting at once.
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            // Waypoints follow the order the directions answer gives, not the order checked, and
            // are joined by %7C, the encoded '|'.
            assertEquals("https://www.google.com/maps/dir/?api=1&origin=Position+52.37%2C4.89&destination=Markt+1%2C+Delft"
                    + "&waypoints=Dorpsweg+3%2C+Haarlem%7CKerkstraat+12%2C+Amsterdam", shadowOf(main).getNextStartedActivity().getData().toString());
            // No location listeners remain, so updates were removed once the fix had been used.
            assertTrue(shadowOf(main.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
            maps.stop();
        }
    }

    // Job 6
    @Test
    public void backToRestaurantSendsMessageAndNavigatesToDestination() {
        // Confirming the back-to-restaurant dialog posts a chat message for the driver, shows a
        // toast and opens turn-by-turn navigation to the destination address.
        seedSession("jan", "geheim1");
        startMain();
        click(main.findViewById(R.id.ivNavigate));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        List<String> chat = stub.chat("jan");
        assertEquals("jan is onderweg terug", chat.get(chat.size() - 1));
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("google.navigation:q=Markt 1, Delft", nav.getData().toString());
    }
}
