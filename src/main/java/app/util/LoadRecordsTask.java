/*
 * Background load of the first page. It queries 15 records from id 0 through recordQueries and,
 * unless the activity is gone, posts AddRecordsToListTask so that the list changes on the main
 * thread.
 */
package app.util;

import android.view.ViewGroup;

import com.sellara.runningdiary.MainActivity;

import app.diary.list.RecordQueries;

import java.util.List;

public final class LoadRecordsTask implements Runnable {
  public final MainActivity activity;

  public LoadRecordsTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    List list = activity.recordQueries.queryRecords(0L, 15);
    if (!CommonUtils.instance.isActivityGone(activity)) {
      ViewGroup viewGroup = activity.recyclerView;
      if (viewGroup != null) {
        // Posting through the RecyclerView keeps every edit to activity.items on the main thread.
        viewGroup.post(new AddRecordsToListTask(activity, list));
      } else {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        throw null;
      }
    }
  }
}
