package app.util;

import app.sync.RecordSyncer;

/**
 * Holds no state, so one shared instance serves every caller; each run syncs records (the
 * automatic sync after a run is saved).
 */
public final class AutoSyncTask implements Runnable {
    public static final AutoSyncTask INSTANCE = new AutoSyncTask();

    @Override
    public final void run() {
        RecordSyncer.INSTANCE.syncRecords();
    }
}
