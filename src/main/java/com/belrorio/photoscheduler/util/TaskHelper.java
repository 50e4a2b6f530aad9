/*
 * Starts an AsyncTask on an executor chosen by name, falling back to the plain execute call below
 * API 11.
 */
package com.belrorio.photoscheduler.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class TaskHelper {
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, String executorName ) {
        // Passes a null varargs array, so the task receives no parameters.
        execute(task, executorName, (P[]) null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, String executorName, P... params)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
            // Any name other than these two leaves the thread-pool default in place.
            switch (executorName) {
                case "THREAD_POOL_EXECUTOR":
                    exec = AsyncTask.THREAD_POOL_EXECUTOR;
                    break;

                case "SERIAL_EXECUTOR":
                    exec = AsyncTask.SERIAL_EXECUTOR;
                    break;
            }

            task.executeOnExecutor(exec, params);
        }
        else {
            // Before Honeycomb, execute picks its own executor and the name is ignored.
            task.execute(params);
        }
    }
}
