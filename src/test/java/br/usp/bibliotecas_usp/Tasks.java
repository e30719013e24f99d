package br.usp.bibliotecas_usp;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Runs the app's AsyncTasks to their end: background work, then onPostExecute on the main looper. */
final class Tasks {
    static void finish() throws Exception {
        for (int i = 0; i < 4; i++) {
            FutureTask<Void> barrier = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(barrier);
            barrier.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
