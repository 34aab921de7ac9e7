/*
 * Hands a SyncRecordsEvent to the shared executor as a DownloadRecordsTask, so the sync and
 * download run there rather than on the thread that runs this task.
 */
package app.account.callbacks;

import app.util.CommonUtils;
import app.model.data.SyncRecordsEvent;

import kotlin.jvm.internal.Intrinsics;

public final class SyncAccountTask implements Runnable {

    public final SyncRecordsEvent event;

    public SyncAccountTask(SyncRecordsEvent records) {
        this.event = records;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SyncRecordsEvent records = this.event;
        Intrinsics.checkNotNullParameter(records, "$e");
        CommonUtils.executor.execute(new DownloadRecordsTask(records));
    }
}
