/*
 * Defers one event report, whose reportEvent call blocks on a synchronous network request, until
 * run.
 */
package app.util;

/**
 * Passes the captured text to CommonUtils.reportEvent when run.
 */
public final class ReportEventTask implements Runnable {
    public final String info;

    public ReportEventTask(String info) {
        this.info = info;
    }

    @Override
    public final void run() {
        String info = this.info;
        // A null text throws here before any request is sent.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(info, "$info");
        CommonUtils.instance.reportEvent(info);
    }
}
