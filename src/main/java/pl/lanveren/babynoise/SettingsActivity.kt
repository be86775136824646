package pl.lanveren.babynoise

import android.os.Bundle
import android.preference.PreferenceActivity

/**
 * The settings screen: the framework's preferences over res/xml/preferences.xml, under the keys of
 * ui.AppPreferences.
 */
@Suppress("DEPRECATION")
class SettingsActivity : PreferenceActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
