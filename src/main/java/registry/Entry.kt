package registry

/** An entry of a registry. */
interface Entry
