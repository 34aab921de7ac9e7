/*
 * Forwards each click to toggleTrackView on the activity given at construction, ignoring which
 * view was clicked; it behaves like RefreshClickListener.
 */
package app.detail.action;

import android.view.View;

import com.sellara.runningdiary.ui.information.DetailActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReloadClickListener implements View.OnClickListener {

    public final DetailActivity activity;

    @Override
    public final void onClick(View view) {
        DetailActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.toggleTrackView();
    }

    public ReloadClickListener(DetailActivity activity) {
        this.activity = activity;
    }
}
