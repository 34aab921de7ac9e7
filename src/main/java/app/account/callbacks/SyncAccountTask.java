package app.account.callbacks;

import app.util.CommonUtils;
import app.model.data.SizeInt;

import com.sellara.runningdiary.ui.account.AccountActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SyncAccountTask implements Runnable {

    public final SizeInt event;

    public SyncAccountTask(SizeInt sizeInt) {
        this.event = sizeInt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SizeInt sizeInt = this.event;
        int i = AccountActivity.defaultColor;
        Intrinsics.checkNotNullParameter(sizeInt, "$e");
        CommonUtils commonUtils = CommonUtils.INSTANCE;
        // Moves the download work onto the shared executor so this task returns at once. The event
        // is passed on unchanged.
        CommonUtils.executor.execute(new DownloadRecordsTask(sizeInt));
    }
}
