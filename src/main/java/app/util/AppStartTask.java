/*
 * Passes the App to CommonUtils.instance.cacheRunningBackground. The null check fails at once if
 * no app was captured.
 */
package app.util;

import com.sellara.runningdiary.App;

public final class AppStartTask implements Runnable {
  public final App app;

  public AppStartTask(App app) {
    this.app = app;
  }

  @Override
  public final void run() {
    App app = this.app;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(app, "this$0");
    CommonUtils.instance.cacheRunningBackground(app);
  }
}
