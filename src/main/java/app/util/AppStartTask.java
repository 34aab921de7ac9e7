package app.util;

import com.sellara.runningdiary.App;

/**
 * Runnable that hands the captured App to cacheRunningBackground when executed.
 */
public final class AppStartTask implements Runnable {
  public final App app;

  public AppStartTask(App runnable) {
    this.app = runnable;
  }

  @Override
  public final void run() {
    App runnable = this.app;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "this$0");
    CommonUtils.instance.cacheRunningBackground(runnable);
  }
}
