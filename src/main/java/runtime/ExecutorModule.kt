package runtime

import inject.DependencyProvider
import java.util.concurrent.Executor

/** The transport runtime's executor, which is not rebuilt: a plain provider of an executor that runs each task where it is handed over. */
class ExecutorModule : DependencyProvider<Executor> {
    override fun get() = Executor(Runnable::run)

    class Holder {
        companion object {
            val INSTANCE = ExecutorModule()
        }
    }
}
