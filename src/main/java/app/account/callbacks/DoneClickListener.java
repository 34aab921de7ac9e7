/*
 * Click handler for the sync fragment's done action, which closes the screen through the host
 * activity's back handling.
 */
package app.account.callbacks;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.sellara.runningdiary.ui.account.SyncFragment;

public final class DoneClickListener implements View.OnClickListener {
    public final SyncFragment fragment;

    public DoneClickListener(SyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Disabled first so further taps are ignored while the screen closes.
        fragment.txtDone.setEnabled(false);
        ComponentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, and then only the button is disabled.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
