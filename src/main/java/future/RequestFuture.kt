package future

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

/**
 * A request that runs once; its result or failure goes to the handlers given to subscribe,
 * whether they come before or after it ends.
 */
class RequestFuture<T>(task: Callable<T>) : FutureTask<T>(task) {
    private var onSuccess: ((T) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null

    fun subscribe(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        synchronized(this) {
            this.onSuccess = onSuccess
            this.onError = onError
        }
        if (isDone) deliver()
    }

    override fun done() = deliver()

    private fun deliver() {
        val success: (T) -> Unit
        val error: (Throwable) -> Unit
        synchronized(this) {
            success = onSuccess ?: return
            error = onError ?: return
            onSuccess = null
            onError = null
        }
        val result = try {
            get()
        } catch (e: ExecutionException) {
            error(e.cause ?: e)
            return
        } catch (e: Exception) {
            error(e)
            return
        }
        success(result)
    }
}
