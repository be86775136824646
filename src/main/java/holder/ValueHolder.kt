package holder

import android.content.Context

/** Holds the Context that providers built on it give. */
class ValueHolder(val value: Context)
