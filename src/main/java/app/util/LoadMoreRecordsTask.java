/*
 * Background step of paging. It asks recordQueries for 15 records, keyed on the given entity's id.
 * If the activity is still alive and the list ends with a Bottom footer, it posts one of two tasks
 * to the main thread: one that redraws the footer after it is set to Nothing, or one that inserts
 * the new page.
 */
package app.util;

import android.view.ViewGroup;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.entity.IRecord;
import com.sellara.runningdiary.model.Bottom;

import app.diary.list.RecordQueries;

import java.util.List;

public final class LoadMoreRecordsTask implements Runnable {
  public final MainActivity activity;
  public final Object entity;

  public LoadMoreRecordsTask(MainActivity activity, Object entity) {
    this.activity = activity;
    this.entity = entity;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    Object entity = this.entity;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entity, "$entity");
    // The query runs on the calling thread before the activity check, so it runs even when the
    // activity is gone by the time it finishes.
    List list = activity.recordQueries.queryRecords(((IRecord) entity).getId(), 15);
    if (!CommonUtils.instance.isActivityGone(activity)) {
      // Only the last item is inspected. If that item is not a Bottom, nothing is posted and the
      // loaded page is dropped.
      int originIndex = activity.items.size() - 1;
      Object item = activity.items.get(originIndex);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(item, "list[originIndex]");
      if (item instanceof Bottom) {
        if (list.isEmpty()) {
          ((Bottom) item).setState(Bottom.State.Nothing);
          ViewGroup viewGroup = activity.recyclerView;
          if (viewGroup != null) {
            viewGroup.post(new NotifyItemChangedTask(activity, originIndex));
          } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
          }
        } else {
          ViewGroup viewGroup2 = activity.recyclerView;
          if (viewGroup2 != null) {
            // The footer object itself is passed on, so InsertRecordsTask can find the footer's
            // current position when it runs.
            viewGroup2.post(new InsertRecordsTask(item, activity, originIndex, list));
          } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
          }
        }
      }
    }
  }
}
