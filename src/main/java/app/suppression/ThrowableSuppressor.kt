// FallbackThreadLocalRandom is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.suppression

import java.lang.reflect.Method

open class ThrowableSuppressor() {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Does nothing when the lookup found no addSuppressed method, so the exception is silently
        // not attached.
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): kotlin.random.Random = kotlin.random.FallbackThreadLocalRandom()

    // Looked up reflectively; a method stays null where the runtime lacks it
    private object SuppressionMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // single() requires exactly one parameter, and that parameter must be Throwable
            // itself.
            addSuppressedMethod = methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
