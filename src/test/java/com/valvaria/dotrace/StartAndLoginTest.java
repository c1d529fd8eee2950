package com.valvaria.dotrace;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvaria.dotrace.activity.LoginActivity;
import com.valvaria.dotrace.activity.MainActivity;
import com.valvaria.dotrace.activity.SplashActivity;
import com.valvaria.dotrace.base.BaseApiDataSource;
import com.valvaria.dotrace.base.rest.exceptions.ApiException;
import com.valvaria.dotrace.session.repo.SessionRepo;
import com.fenlalio.slavesdk.Currency;
import com.fenlalio.slavesdk.POSHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (start: AppController, splash routing) and 2 (register and log in). */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestBase {

    private static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static Activity splashAfter2s() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void splashOpensLoginWithoutSessionAndMainWithOne() {
        assertSame(RuntimeEnvironment.getApplication(), POSHandler.getContext());
        assertEquals(Currency.EUR, POSHandler.getCurrency());
        assertEquals(LoginActivity.class.getName(), nextActivity(splashAfter2s()));
        SessionRepo repo = seedSession("jan", "geheim1");
        assertEquals(MainActivity.class.getName(), nextActivity(splashAfter2s()));
        repo.sessionTimeOut();   // a session without deliverer counts as none
        assertEquals(LoginActivity.class.getName(), nextActivity(splashAfter2s()));
    }

    private LoginActivity register(String website, String address, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llRegistrationDetails).getVisibility());
        ((EditText) login.findViewById(R.id.etWebsite)).setText(website);
        ((EditText) login.findViewById(R.id.etMobile)).setText("0612345678");
        ((EditText) login.findViewById(R.id.etAddress)).setText(address);
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSave).performClick();
        idle();
        return login;
    }

    @Test
    public void registerWithRightSecretOpensMain() {
        LoginActivity login = register(stub.url() + "/dotrace", "Dam 1", "jan", "geheim1");
        assertEquals(MainActivity.class.getName(), nextActivity(login));
        assertTrue(login.isFinishing());
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals("jan", sessionRepo().getDeliverer());
        assertEquals(stub.url() + "/dotrace", sessionRepo().getSessionFlat().getWebUrl());
    }

    @Test
    public void wrongSecretShowsFailureDialogAndEndsSession() {
        LoginActivity login = register(stub.url() + "/dotrace", "Dam 1", "jan", "fout");
        assertNull(shadowOf(login).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_login__failure),
                ((TextView) dialog.findViewById(R.id.tvResponseMessage)).getText().toString());
        assertEquals("", sessionRepo().getDeliverer());
        assertEquals("", sessionRepo().getSecret());
        assertEquals("Dam 1", sessionRepo().getSessionFlat().getDestination());
    }

    @Test
    public void validationMessagesInOrder() {
        String url = stub.url();
        String[][] cases = {
                {"", "Dam 1", "jan", "geheim1", "Website url is empty"},
                {"not a url", "Dam 1", "jan", "geheim1", "Website url is invalid. e.g. http://www.example.com "},
                {url, " ", "jan", "geheim1", "Address is empty"},
                {url, "Dam 1", "", "geheim1", "Gebrukersnaam is empty"},
                {url, "Dam 1", "jan", "", "Watchwood is empty"}};
        for (String[] c : cases) {
            LoginActivity login = register(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        assertNull(sessionRepo().getSessionFlat());
    }

    @Test
    public void backCollapsesRegisterFieldsAndStoredSiteIsReused() {
        seedSession("jan", "geheim1").sessionTimeOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View fields = login.findViewById(R.id.llRegistrationDetails);
        assertEquals(View.GONE, fields.getVisibility());
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals(View.VISIBLE, fields.getVisibility());
        login.onBackPressed();
        assertEquals(View.GONE, fields.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnRegister).getVisibility());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.etUser)).setText("jan");
        ((EditText) login.findViewById(R.id.etPassword)).setText("geheim1");
        login.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextActivity(login));
        assertEquals("Markt 1, Delft", sessionRepo().getSessionFlat().getDestination());
    }

    @Test
    public void backAfterCollapsingLeavesLogin() {
        seedSession("jan", "geheim1").sessionTimeOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    // An HTTP error with a body that is not JSON (a proxy's HTML page) still reaches callers as ApiException
    @Test
    public void nonJsonHttpErrorBecomesApiException() {
        HttpException error = new HttpException(Response.error(502, ResponseBody.create(MediaType.parse("text/html"), "<html>Bad gateway</html>")));
        TestObserver<Object> observer = new BaseApiDataSource().callApi(Observable.error(error)).test();
        observer.assertError(ApiException.class);
    }
}
