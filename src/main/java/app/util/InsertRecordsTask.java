/*
 * Main-thread step of paging. It receives the footer row and a page of loaded records, marks the
 * footer Ready and redraws it, then inserts the page just above it and tells the adapter about the
 * inserted range. LoadMoreRecordsTask posts it with the footer it found at the end of the list.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.model.Bottom;

import java.util.List;

public final class InsertRecordsTask implements Runnable {
  public final Object bottom;
  public final MainActivity activity;
  public final int index;
  public final List records;

  public InsertRecordsTask(Object bottom, MainActivity activity, int index, List records) {
    this.bottom = bottom;
    this.activity = activity;
    this.index = index;
    this.records = records;
  }

  @Override
  public final void run() {
    Object bottom = this.bottom;
    MainActivity activity = this.activity;
    // The footer's place is taken now, on the main thread: rows put on top meanwhile move it.
    int index = activity.items.indexOf(bottom);
    List list = this.records;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bottom, "$bottom");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "$records");
    ((Bottom) bottom).setState(Bottom.State.Ready);
    RecyclerView recyclerView = activity.recyclerView;
    if (recyclerView != null) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null) {
        adapter.notifyItemChanged(index);
      }
      // Inserting at the footer's index pushes the footer down, so it stays last. For example, a
      // footer at 20 plus 15 records puts the records at 20 to 34 and the footer at 35.
      activity.items.addAll(index, list);
      RecyclerView recyclerView2 = activity.recyclerView;
      if (recyclerView2 != null) {
        RecyclerView.Adapter adapter2 = recyclerView2.getAdapter();
        if (adapter2 != null) {
          // The inserted range starts at the footer's old position and spans list.size() rows,
          // which matches the addAll above.
          adapter2.notifyItemRangeInserted(index, list.size());
        }
      } else {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        throw null;
      }
    } else {
      kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
      throw null;
    }
  }
}
