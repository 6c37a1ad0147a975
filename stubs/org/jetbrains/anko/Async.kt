// Stands in for Anko's async helpers (org.jetbrains.anko, anko-commons, not served here):
// doAsync runs a task on a background thread, uiThread posts to the main looper while the receiver still exists.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = doAsync(null, task)

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)?, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            exceptionHandler?.invoke(e) ?: throw e
        }
    }
}

/** The default-argument form that Java callers (written from compiled Kotlin) call: bit 1 of mask leaves out exceptionHandler. */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun <T> `doAsync$default`(receiver: T, exceptionHandler: ((Throwable) -> Unit)?, task: Function1<*, Unit>, mask: Int, marker: Any?): Future<Unit> =
    receiver.doAsync(if (mask and 1 != 0) null else exceptionHandler, task as AnkoAsyncContext<T>.() -> Unit)

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver) else Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
