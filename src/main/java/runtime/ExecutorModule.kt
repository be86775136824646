package runtime

import inject.DependencyProvider
import java.util.concurrent.Executor

/** Plain part standing for the transport runtime's executor module, not rebuilt: it runs each task on the calling thread. */
class ExecutorModule : DependencyProvider<Executor> {
    override fun get(): Executor = Executor { it.run() }

    object Holder {
        val INSTANCE = ExecutorModule()
    }
}
