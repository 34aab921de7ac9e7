/*
 * Forwards every click to toggleTrackView on the activity given at construction; the clicked view
 * is ignored, so the listener can be set on any view of that screen.
 */
package app.detail.action;

import android.view.View;

import com.sellara.runningdiary.ui.information.DetailActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Toggles the track view of the detail activity on click.
 */
public final class RefreshClickListener implements View.OnClickListener {

    public final DetailActivity activity;

    @Override
    public final void onClick(View view) {
        DetailActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.toggleTrackView();
    }

    public RefreshClickListener(DetailActivity activity) {
        this.activity = activity;
    }
}
