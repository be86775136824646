package di

import inject.DependencyProvider

/** A factory that gives its product through DependencyProvider.get(). */
interface ProvidedFactory<T> : DependencyProvider<T>
