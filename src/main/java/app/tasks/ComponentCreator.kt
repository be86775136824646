package app.tasks

/** Makes a component from the others in the container. */
interface ComponentCreator<T> {
    fun resolve(container: ComponentLookup): T
}
