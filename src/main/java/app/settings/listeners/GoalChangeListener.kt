/*
 * Replaces a goal preference's summary with the text of the newly chosen Goal, and returns true so
 * the new value is saved.
 */
package app.settings.listeners

import androidx.preference.Preference
import com.sellara.runningdiary.model.Goal

object GoalChangeListener : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Update the summary based on change events
        preference.summaryProvider = null
        // The new value must be an Int; any other type throws ClassCastException.
        val intValue = newValue as Int
        preference.summary = Goal.fromInt(intValue).toString()
        return true
    }
}
