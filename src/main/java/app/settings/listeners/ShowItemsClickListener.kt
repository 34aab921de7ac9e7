/*
 * Opens a dialog that lists the fragment's day-of-week labels when the preference is clicked, and
 * hands the choice to ChoiceDialogListener.
 */
package app.settings.listeners

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.sellara.runningdiary.ui.settings.SettingsFragment

class ShowItemsClickListener(private val fragment: SettingsFragment, private val first: Preference) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val builder = AlertDialog.Builder(fragment.requireContext())
        // The list shows only the second part of each label pair.
        val values = fragment.dayOfWeekLabels.map { it.second }
        builder.setItems(
            values.toTypedArray<String>(),
            ChoiceDialogListener(fragment, first)
        )
            .create()
            .show()
        // Returning true marks the click as handled.
        return true
    }

}
