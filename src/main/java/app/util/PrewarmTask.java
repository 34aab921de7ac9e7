package app.util;

import app.sync.RecordSyncer;

/**
 * Holds no state, so one shared instance serves every caller; each run syncs records.
 */
public final class PrewarmTask implements Runnable {
    public static final PrewarmTask INSTANCE = new PrewarmTask();

    @Override
    public final void run() {
        RecordSyncer.INSTANCE.syncRecords();
    }
}
