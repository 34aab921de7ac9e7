/*
 * Trims the activity's linear layout down to its first two children, so only the leading views
 * stay and every later child is dropped in one call.
 */
package app.detail.action;

import android.widget.LinearLayout;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.information.DetailActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Removes all views of the activity's linear layout except the first two.
 */
public final class ClearExtraViewsTask implements Runnable {

    public final DetailActivity activity;

    public ClearExtraViewsTask(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DetailActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        LinearLayout linearLayout = activity.findViewById(R.id.linearLayout);
        // removeViews takes a start index and a count: with 5 children the count is 3, so indexes
        // 2, 3 and 4 go; with exactly two children the count is 0 and nothing is removed.
        linearLayout.removeViews(2, linearLayout.getChildCount() - 2);
    }
}
