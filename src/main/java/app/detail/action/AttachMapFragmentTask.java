package app.detail.action;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellara.runningdiary.R;

import app.util.CommonUtils;
import com.sellara.runningdiary.ui.information.DetailActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Attaches the map fragment to the detail activity unless it is already there.
 */
public final class AttachMapFragmentTask implements Runnable {

    public final DetailActivity activity;

    public AttachMapFragmentTask(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DetailActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A page left before this runs has no fragment manager to commit to.
        if (CommonUtils.INSTANCE.isActivityGone(this$0)) return;
        // Checking the "map" tag first avoids replacing a map fragment that the fragment manager
        // already holds, e.g. one restored after recreation.
        if (this$0.getSupportFragmentManager().findFragmentByTag("map") == null) {
            FragmentTransaction transaction = this$0.getSupportFragmentManager().beginTransaction();
            Fragment mapFragment = this$0.mapFragment;
            if (mapFragment == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mapFragment");
                throw null;
            }
            // The tag must match the one looked up above; replace removes any other fragment in
            // mapContainer.
            FragmentTransaction replace = transaction.replace(R.id.mapContainer, mapFragment, "map");
            // commit is asynchronous, so the tag becomes findable only once the transaction runs;
            // committing after the state is saved throws IllegalStateException.
            replace.commit();
        }
    }
}
