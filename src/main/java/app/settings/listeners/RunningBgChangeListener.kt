/*
 * Reacts to a change of the running background mode by animating which related settings are
 * visible. It asks for storage permission when the mode is not 0, and it queues a cache clear.
 */
package app.settings.listeners

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.transition.TransitionManager
import app.util.CommonUtils
import com.sellara.runningdiary.ui.settings.SettingsFragment

class RunningBgChangeListener(private val fragment: SettingsFragment) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // The new value comes as a string, so "2" is parsed to 2.
        val value = newValue.toString().toInt()
        // Needs the fragment's view to exist, or the !! throws; the visibility changes below are
        // then animated.
        TransitionManager.beginDelayedTransition((fragment.view as ViewGroup?)!!)
        // Mode 0 hides the blur option, and only mode 2 shows the image option.
        fragment.runningBgBlurPref.isVisible = value != 0
        fragment.runningBgImagePref.isVisible = value == 2
        // A permission check is needed only for the nonzero modes.
        if (value != 0 && fragment.requireContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.showPermissionRationaleDialog()
        }
        // Runs CacheClearTask on CommonUtils.executor instead of inline, so this listener returns
        // at once.
        CommonUtils.executor.execute(CacheClearTask(fragment))
        return true
    }
}
