/*
 * Preference click handler that opens a fixed web article through an ACTION_VIEW intent started
 * from the settings fragment.
 */
package app.settings.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

public final class OpenArticleListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public OpenArticleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        String url = "https://sspai.com/post/67062";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no app on the device handles the view
        // intent, and nothing here catches it.
        fragment.startActivity(intent);

        return true;
    }
}
