package runtime

import android.content.Context
import inject.DependencyProvider
import instance.ValueFactory
import java.util.concurrent.Executor

/** The transport runtime's providers, as SwitchingFactory.buildComponent wires them. */
class RuntimeComponent {
    lateinit var executorProvider: DependencyProvider<Executor>
    lateinit var contextFactory: ValueFactory<Context>
    lateinit var backendRegistryProvider: DependencyProvider<*>
    lateinit var schemaManagerFactory: DependencyProvider<*>
    lateinit var eventStoreProvider: DependencyProvider<*>
    lateinit var runtimeProvider: DependencyProvider<*>
}
