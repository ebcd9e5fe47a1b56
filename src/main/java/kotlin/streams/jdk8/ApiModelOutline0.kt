package kotlin.streams.jdk8

import android.window.OnBackInvokedCallback
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

/**
 * Generated API model holder.
 */
object ApiModelOutline0 {
    /** Casts [any] to [OnBackInvokedCallback]. */
    @JvmStatic
    fun asBackInvokedCallback(any: Any?): OnBackInvokedCallback = any as OnBackInvokedCallback

    /** Looks up the value cached for [clazz]. */
    @JvmStatic
    fun lookup(classValue: `ClassValueCtorCache$cache$1`, clazz: Class<*>): Any? = classValue[clazz]

    /** Creates a new, incomplete [CompletableFuture]. */
    @JvmStatic
    fun createFuture(): CompletableFuture<Any?> = CompletableFuture()
}
