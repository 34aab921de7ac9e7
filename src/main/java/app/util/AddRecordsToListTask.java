/*
 * Runs on the main thread after LoadRecordsTask posts it with a first page of records. It appends
 * those records and a Ready footer to the activity's item list, then redraws the whole list and
 * updates its empty state.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.model.Bottom;

import java.util.Collection;
import java.util.List;

public final class AddRecordsToListTask implements Runnable {
  public final MainActivity activity;
  public final List records;

  public AddRecordsToListTask(MainActivity activity, List records) {
    this.activity = activity;
    this.records = records;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    Collection collection = this.records;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(collection, "$records");
    // With an empty result no footer is added, but the adapter is still refreshed and the empty
    // state updated below.
    if (!collection.isEmpty()) {
      // A row that an event put in the list meanwhile is not listed twice.
      activity.items.removeAll(collection);
      activity.items.addAll(collection);
      // The footer goes after the records, because LoadMoreRecordsTask later looks for it at the
      // end of the list.
      activity.items.add(new Bottom(Bottom.State.Ready));
    }
    RecyclerView recyclerView = activity.recyclerView;
    if (recyclerView != null) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null) {
        // A full refresh is used because removeAll may have moved rows that were already shown.
        adapter.notifyDataSetChanged();
      }
      activity.updateEmptyState();
    } else {
      // If recyclerView was never set, the code throws here instead of failing later.
      kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
      throw null;
    }
  }
}
