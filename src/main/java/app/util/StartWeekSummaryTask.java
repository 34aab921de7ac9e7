/*
 * Hands the week-summary work to CommonUtils.executor, so WeekSummaryTask runs on the executor and
 * not on the thread that runs this task. It uses the same MainActivity.
 */
package app.util;

import com.sellara.runningdiary.MainActivity;

public final class StartWeekSummaryTask implements Runnable {
  public final MainActivity activity;

  public StartWeekSummaryTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    CommonUtils.executor.execute(new WeekSummaryTask(activity));
  }
}
