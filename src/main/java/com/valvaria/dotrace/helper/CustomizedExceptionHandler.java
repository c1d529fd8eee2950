/*
 * Captures an uncaught exception's stack trace as text, saves it to a timestamped file on external
 * storage when a path was supplied, and then passes the exception on to the default handler that
 * was in place when this object was built.
 */
package com.valvaria.dotrace.helper;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    private String localPath;

    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        // Read at construction, so the handler forwarded to is whichever default was set at that
        // moment.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        if (localPath != null) {
            writeToFile(stacktrace);
        }

        defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String currentStacktrace) {

        try {


            File folder = new File(Environment.getExternalStorageDirectory(), "/DoTrace/Crash_Reports");
            if (!folder.exists())
                folder.mkdirs();

            // Names have one-second resolution, so two crashes within the same second share a file
            // name and the later write replaces the earlier one.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            Date date = new Date();


            String fileName = dateFormat.format(date) + ".STACKTRACE";
            File reportFile = new File(folder, fileName);

            FileWriter fw = new FileWriter(reportFile);
            fw.append(currentStacktrace);
            fw.flush();
            fw.close();

        } catch (Exception e) {
            // Failures here are only logged, so the crash still reaches the default handler.
            Log.e("ExceptionHandler", e.getMessage());
        }
    }
}
