/*
 * Each click hands the fragment's context to CommonUtils.requestIgnoreBatteryOptimizations and
 * reports the click as handled.
 */
package app.settings.listeners;

import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.util.CommonUtils;

/**
 * The battery optimisation row: asks to run unrestricted in the background.
 */
public final class LocationSetupPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public LocationSetupPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // requireContext throws IllegalStateException if the fragment is not attached to a context
        // at that moment.
        CommonUtils.INSTANCE.requestIgnoreBatteryOptimizations(fragment.requireContext());
        return true;
    }
}
