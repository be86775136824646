package entries

import registry.Entry

/** An entry kept in a map under its key. */
class StoredEntry : Entry
