/*
 * Catches exceptions that no thread handled, saves each one as a text file in the app's private
 * storage and then passes it to the handler that was installed before. Nothing happens until init
 * runs. Before that, the singleton is not the default handler and crashDir is null.
 */
package com.priratia.svwentrynaviapp.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Default uncaught-exception handler: writes the stack trace to
 * files/&lt;dirName&gt;/crash-&lt;millis&gt;.txt, then hands the exception on to the handler that was
 * the default before (which normally ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;
    private File crashDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Installs the handler; later calls only change the folder, so it is never chained to itself.
     */
    public void init(Context context, String dirName) {
        crashDir = new File(context.getApplicationContext().getFilesDir(), dirName);
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Remembered before the replacement so that uncaughtException can forward to it.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File file = new File(crashDir, "crash-" + System.currentTimeMillis() + ".txt");
        // The folder is made before the writer opens, since FileWriter cannot create missing
        // parents. An IOException is only logged, so forwarding still happens.
        crashDir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
            Logger.i(TAG, "crash written to " + file);
        } catch (IOException e) {
            Logger.i(TAG, "cannot write " + file + ": " + e);
        }
        // Null when no default handler existed at init; then nothing further handles the exception
        // here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
