/*
 * Builds a preference summary from the current SeekBarPreference position by turning that int into
 * a Goal and showing its text.
 */
package app.settings.listeners

import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import com.sellara.runningdiary.model.Goal

object GoalSummaryProvider : Preference.SummaryProvider<Preference> {

    override fun provideSummary(preference: Preference): CharSequence {
        // Load data from preference
        val pref = preference as SeekBarPreference
        val value = pref.value
        val goal = Goal.fromInt(value)
        // Show the human-readable summary
        return goal.toString()
    }
}
