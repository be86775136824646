package collection

import androidx.collection.ArrayMap

/** A map kept in arrays: androidx.collection's ArrayMap. */
typealias ArrayBackedMap<K, V> = ArrayMap<K, V>
