/*
 * Deletes the stored row whose id matches the summary's through the DAO's prepared delete-by-id
 * statement, then removes the track file named after that id and posts a WeekSummaryDeletedEvent
 * through postEvent. The database step runs in one transaction and must finish first; if it
 * throws, the file and event steps are skipped.
 */
package app.diary.list;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.sellara.runningdiary.model.WeekSummary;

import app.util.CommonUtilsKt;
import app.local.dao.RecordDaoImpl;
import app.model.data.WeekSummaryDeletedEvent;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Deletes a week summary by its id together with its track file.
 */
public final class DeleteWeekSummaryTask implements Runnable {

    public final WeekSummary summary;
    public final WeekSummaryViewHolder owner;

    public DeleteWeekSummaryTask(WeekSummary summary, WeekSummaryViewHolder viewHolder) {
        this.summary = summary;
        this.owner = viewHolder;
    }

    @Override
    public final void run() {
        WeekSummary summary = this.summary;
        WeekSummaryViewHolder viewHolder = this.owner;
        Intrinsics.checkNotNullParameter(summary, "$summary");
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        long id = summary.getId();
        Context context = viewHolder.itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
        Intrinsics.checkNotNullParameter(context, "context");
        RecordDaoImpl recordDaoImpl = (RecordDaoImpl) RecordQueries.recordDao;
        recordDaoImpl.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = recordDaoImpl.__preparedStmtOfDeleteById.acquire();
        // Index 1 is the statement's first placeholder, so the summary id fills it before the
        // transaction opens.
        acquire.bindLong(1, id);
        recordDaoImpl.db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            recordDaoImpl.db.setTransactionSuccessful();
        } finally {
            recordDaoImpl.db.endTransaction();
            // The acquired statement is released in finally, after the transaction ends, even when
            // execution throws.
            recordDaoImpl.__preparedStmtOfDeleteById.release(acquire);
        }
        Intrinsics.checkNotNullParameter(context, "context");
        // Same naming as record files: id 42 maps to bins/42.bin in the files directory, and a
        // missing file is skipped silently.
        String concat = "bins/" + id + ".bin";
        String path = context.getFilesDir().getPath();
        ((java.io.File) new java.io.File(path, concat)).delete();
        WeekSummaryDeletedEvent modelClass = new WeekSummaryDeletedEvent(summary);
        CommonUtilsKt.postEvent(modelClass);
    }
}
