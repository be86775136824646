/*
 * Groups the runtime's providers as lateinit fields; reading one before it is assigned throws
 * UninitializedPropertyAccessException rather than giving null.
 */
package runtime

import inject.DependencyProvider
import java.util.concurrent.Executor

/** The providers of the transport runtime, filled in by SwitchingFactory.buildComponent(). */
class RuntimeComponent {
    /**
     * The component test expects this, the backend registry, event store and runtime providers to
     * give one shared instance on every get().
     */
    lateinit var executorProvider: DependencyProvider<Executor>
    lateinit var contextFactory: DependencyProvider<*>
    lateinit var backendRegistryProvider: DependencyProvider<*>
    lateinit var schemaManagerFactory: DependencyProvider<*>
    lateinit var eventStoreProvider: DependencyProvider<*>
    lateinit var runtimeProvider: DependencyProvider<*>
}
