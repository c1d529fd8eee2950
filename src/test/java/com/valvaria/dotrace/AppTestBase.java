package com.valvaria.dotrace;

import android.content.Context;
import android.os.Looper;

import com.valvaria.dotrace.helper.PreferenceHelper;
import com.valvaria.dotrace.helper.Utils;
import com.valvaria.dotrace.session.repo.SessionRepo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back-end stand-in per test; Rx io work runs inline, main-thread results come on idle(). */
abstract class AppTestBase {
    BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, Paths.get("stubs/backend-data.txt"));
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void stopBackend() {
        RxJavaPlugins.reset();
        stub.stop();
    }

    /** The app's SessionRepo over its "do_trace" preferences, as the Dagger graph builds it. */
    static SessionRepo sessionRepo() {
        return new SessionRepo(new PreferenceHelper(RuntimeEnvironment.getApplication()
                .getSharedPreferences("do_trace", Context.MODE_PRIVATE), new Utils()));
    }

    SessionRepo seedSession(String driver, String secret) {
        SessionRepo repo = sessionRepo();
        repo.startSession(stub.url() + "/dotrace", driver, secret, "0612345678", "Markt 1, Delft").blockingGet();
        return repo;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
