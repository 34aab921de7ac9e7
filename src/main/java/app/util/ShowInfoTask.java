package app.util;

/**
 * Passes the captured text to CommonUtils.reportEvent when run.
 */
public final class ShowInfoTask implements Runnable {
    public final String info;

    public ShowInfoTask(String info) {
        this.info = info;
    }

    @Override
    public final void run() {
        String info = this.info;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(info, "$info");
        CommonUtils.instance.reportEvent(info);
    }
}
