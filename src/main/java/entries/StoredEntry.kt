package entries

import registry.Entry

/** An entry as it is stored in a lookup's map. */
class StoredEntry : Entry
