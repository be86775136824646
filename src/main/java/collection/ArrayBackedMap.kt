package collection

import androidx.collection.ArrayMap

/** A map kept in arrays, handed on to androidx.collection's ArrayMap. */
class ArrayBackedMap<K, V> : ArrayMap<K, V>()
