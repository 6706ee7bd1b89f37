// Small working replacement for the two Anko helpers the app calls (Anko is no longer served).
package org.jetbrains.anko

import android.content.Context
import android.util.Log
import android.view.WindowManager
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor = Executors.newCachedThreadPool()

/** Runs the task on a background thread; an exception in it is logged, not thrown. */
fun <T> T.doAsync(task: () -> Unit): Future<*> = executor.submit {
    try {
        task()
    } catch (e: Throwable) {
        Log.e("doAsync", "task failed", e)
    }
}

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
