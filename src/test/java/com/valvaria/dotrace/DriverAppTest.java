package com.valvaria.dotrace;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvaria.dotrace.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up beyond AppTestBase: the real MainActivity and taps on its order rows. */
public abstract class DriverAppTest extends AppTestBase {
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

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

    protected static void click(View view) {
        view.performClick();
        idle();
    }
}
