package app.settings.listeners

import android.content.DialogInterface
import androidx.preference.Preference
import com.sellara.runningdiary.ui.settings.SettingsFragment

/**
 * Stores the picked first day of the week (a Calendar day) under "first" and shows its label.
 */
class ChoiceDialogListener(private val fragment: SettingsFragment, private val first: Preference) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val (day, label) = fragment.dayOfWeekLabels[which]
        AppPrefs.preferences.edit().putInt("first", day).apply()
        first.summary = label
    }
}
