/*
 * Main-thread task that asks the list adapter to bind one row again, at the position fixed when
 * the task was created. LoadMoreRecordsTask posts it after changing the footer's state.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import com.sellara.runningdiary.MainActivity;

public final class NotifyItemChangedTask implements Runnable {
  public final MainActivity activity;
  public final int position;

  public NotifyItemChangedTask(MainActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    int position = this.position;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    RecyclerView recyclerView = activity.recyclerView;
    if (recyclerView != null) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null) {
        // Without an adapter nothing is redrawn. An unset recyclerView throws instead.
        adapter.notifyItemChanged(position);
      }
    } else {
      kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
      throw null;
    }
  }
}
