/*
 * Stateless Runnable, shared through one static instance, that calls
 * RecordSyncer.INSTANCE.syncRecords.
 */
package app.settings.listeners;

import app.sync.RecordSyncer;

public final class SyncTask implements Runnable {
    public static final SyncTask instance = new SyncTask();

    @Override
    public void run() {
        RecordSyncer.INSTANCE.syncRecords();
    }
}
