package lookup

import registry.Entry

/** Finds the entry stored under a key. */
interface EntryLookup {
    fun get(key: String?): Entry?
}
