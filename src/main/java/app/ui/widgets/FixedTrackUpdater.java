/*
 * Defers fitting a track into a FixedTrackView: the view and track list are stored at construction
 * and handed to the view's fitTrack when run is called.
 */
package app.ui.widgets;

import com.sellara.runningdiary.ui.views.FixedTrackView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class FixedTrackUpdater implements Runnable {
    public final FixedTrackView fixedTrackView;
    public final ArrayList track;

    public FixedTrackUpdater(FixedTrackView fixedTrackView, ArrayList track) {
        this.fixedTrackView = fixedTrackView;
        this.track = track;
    }

    @Override
    public final void run() {
        FixedTrackView trackView = this.fixedTrackView;
        ArrayList l = this.track;
        Intrinsics.checkNotNullParameter(trackView, "this$0");
        Intrinsics.checkNotNullParameter(l, "$track");
        // The list is passed as stored, so changes made to it before run happens are what fitTrack
        // receives.
        trackView.fitTrack(l);
    }
}
