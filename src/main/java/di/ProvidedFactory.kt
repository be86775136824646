package di

import inject.DependencyProvider

/** A factory that hands out its product through get(). */
interface ProvidedFactory<T> : DependencyProvider<T>
