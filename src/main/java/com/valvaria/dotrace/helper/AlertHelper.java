package com.valvaria.dotrace.helper;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import javax.inject.Inject;

/**
 * Shows short messages as toasts; the context is the application, so no dialog can be shown here.
 */
public class AlertHelper {

    private final Context context;

    private final ResourceProvider resourceProvider;

    @Inject
    public AlertHelper(Context context, ResourceProvider resourceProvider) {
        this.context = context;
        this.resourceProvider = resourceProvider;
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(@StringRes int resId) {
        showMessage(resourceProvider.getString(resId));
    }
}
