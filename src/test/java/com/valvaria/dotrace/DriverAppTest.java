package com.valvaria.dotrace;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvaria.dotrace.activity.MainActivity;
import com.valvaria.dotrace.helper.PreferenceHelper;
import com.valvaria.dotrace.helper.Utils;
import com.valvaria.dotrace.session.repo.SessionRepo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the back-end stand-in, io work run inline, a stored session for driver jan, and MainActivity. */
public abstract class DriverAppTest {
    protected BackendStub stub;
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    @Before
    public void startStub() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        stub = BackendStub.start(0, Paths.get("stubs/backend-data.txt"));
    }

    @After
    public void stopStub() {
        stub.stop();
        RxJavaPlugins.reset();
    }

    /** Stores a session as the Dagger graph's SessionRepo would, against the stand-in. */
    protected void seedSession(String secret, String destination) {
        Context app = RuntimeEnvironment.getApplication();
        new SessionRepo(new PreferenceHelper(app.getSharedPreferences("do_trace", Context.MODE_PRIVATE), new Utils()))
                .startSession(stub.url() + "/dotrace", "jan", secret, "0612345678", destination).blockingGet();
    }

    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
        return main;
    }

    /** Taps an order row in the orders tab and returns the intent it started. */
    protected Intent tapOrder(int position) {
        RecyclerView list = main.getOrderFragment().getView().findViewById(R.id.recyclerView);
        click(list.findViewHolderForAdapterPosition(position).itemView);
        return shadowOf(main).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }
}
