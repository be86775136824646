/*
 * Checks DelegatingCallback by kind: forwarding values to a Callback, returning its target,
 * mirroring a finished task into a TaskCompletionSource, and turning a registration response
 * bundle into a token or an IOException carrying a message.
 */
package app.tasks

import android.os.Bundle
import callbacks.Callback
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class DelegatingCallbackTest {
    private fun bundle(key: String, value: String) = Bundle().apply { putString(key, value) }

    /**
     * Kind 3 with no target reads the bundle from a task that is already complete.
     */
    private fun response(bundle: Bundle?) = DelegatingCallback(null, 3).then(Tasks.forResult<Any?>(bundle))

    private fun error(bundle: Bundle?) = assertThrows(IOException::class.java) { response(bundle) }.message

    @Test
    fun forwardsToCallbackAndResolvesKindZeroToTarget() {
        val got = mutableListOf<Any?>()
        // Kinds 2 and 7 both forward the accepted value unchanged to the callback.
        DelegatingCallback(Callback { got.add(it) }, 2).accept("a")
        DelegatingCallback(Callback { got.add(it) }, 7).accept("b")
        assertEquals(listOf("a", "b"), got)
        val target = Any()
        // Kind 0 returns its target and ignores the lookup it is given.
        assertSame(target, DelegatingCallback(target, 0).resolve { "other" })
    }

    @Test
    fun kindOneMirrorsTaskIntoSource() {
        val source = TaskCompletionSource<Any?>()
        DelegatingCallback(source, 1).then(Tasks.forResult<Any?>("done"))
        // The second then() neither throws nor replaces the first result.
        DelegatingCallback(source, 1).then(Tasks.forResult<Any?>("later"))
        assertEquals("done", source.task.result)

        val failure = IllegalStateException("boom")
        val failed = TaskCompletionSource<Any?>()
        DelegatingCallback(failed, 1).then(Tasks.forException(failure))
        // A failed task passes its own exception object into the source, and a canceled one leaves
        // it incomplete.
        assertSame(failure, failed.task.exception)

        val untouched = TaskCompletionSource<Any?>()
        DelegatingCallback(untouched, 1).then(Tasks.forCanceled())
        assertFalse(untouched.task.isComplete)
    }

    @Test
    fun registrationResponseGivesToken() {
        // Either key's value comes back as the response.
        assertEquals("token", response(bundle("registration_id", "token")))
        assertEquals("gone", response(bundle("unregistered", "gone")))
    }

    @Test
    fun registrationResponseErrors() {
        // A null bundle or one with neither key gives SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", error(null))
        assertEquals("SERVICE_NOT_AVAILABLE", error(bundle("other", "x")))
        // An error value is either mapped to another message or, as with TOO_MANY_REGISTRATIONS,
        // passed through.
        assertEquals("INSTANCE_ID_RESET", error(bundle("error", "RST")))
        assertEquals("TOO_MANY_REGISTRATIONS", error(bundle("error", "TOO_MANY_REGISTRATIONS")))
    }
}
