/* A plain stand-in, not the real code: AppMetrica's function that may throw. */
package io.appmetrica.analytics.coreapi.internal.backport

interface FunctionWithThrowable<I, O> {
    fun apply(input: I): O
}
