package app.settings.listeners;

import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.util.CommonUtils;

/**
 * The blur switch: the running background is built again for the new value.
 */
public final class SyncPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public SyncPreferenceChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        CommonUtils.executor.execute(new CacheClearTask(fragment));
        return true;
    }
}
