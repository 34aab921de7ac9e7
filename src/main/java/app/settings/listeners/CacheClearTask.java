/*
 * Runnable that passes the settings fragment's context to CommonUtils.cacheRunningBackground when
 * run; requireContext throws if the fragment is detached by then.
 */
package app.settings.listeners;

import android.content.Context;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.util.CommonUtils;

public final class CacheClearTask implements Runnable {
    public final SettingsFragment fragment;

    public CacheClearTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CommonUtils utils = CommonUtils.INSTANCE;
        Context context = fragment.requireContext();
        utils.cacheRunningBackground(context);
    }
}
