package com.valvaria.dotrace.helper;

import android.content.Context;
import android.support.annotation.StringRes;

import javax.inject.Inject;

/**
 * Reads resources through the application context, so holders need no activity.
 */
public class ResourceProvider {

    private final Context context;

    @Inject
    public ResourceProvider(Context context) {
        this.context = context;
    }

    public String getString(@StringRes int resId) {
        return context.getString(resId);
    }
}
