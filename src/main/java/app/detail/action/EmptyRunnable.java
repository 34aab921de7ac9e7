package app.detail.action;

import com.sellara.runningdiary.ui.information.DetailActivity;

public final class EmptyRunnable implements Runnable {

    /**
     * Shared instance; run has no effect.
     */
    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    @Override
    public final void run() {
    }
}
