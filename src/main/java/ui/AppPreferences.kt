package ui

import android.content.SharedPreferences

/**
 * The settings, under the keys of res/xml/preferences.xml. The settings screen stores them as
 * strings.
 */
object AppPreferences {
    open class Setting(val key: String, val defaultValue: String)

    class NumberSetting(key: String, defaultValue: Long) : Setting(key, defaultValue.toString()) {
        /** An empty or non-numeric entry reads as the default. */
        fun read(preferences: SharedPreferences): Long =
            preferences.getString(key, null)?.trim()?.toLongOrNull() ?: defaultValue.toLong()
    }

    val durationMinutes = NumberSetting("duration_minutes", 30)
    val fadeOutSeconds = NumberSetting("fade_out_seconds", 30)
    val addTimeMinutes = NumberSetting("add_time_minutes", 10)
    val guidePresented = Setting("guide_presented", "false")
}
