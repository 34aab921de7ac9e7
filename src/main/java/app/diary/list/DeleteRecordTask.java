/*
 * Removes one run record in a fixed order: the row is deleted through the record DAO in one
 * transaction, then the record's track file under the app's files directory is removed, its id is
 * appended to a preference list, and a RecordDeletedEvent is posted on the default EventBus. If
 * the database step throws, none of the later steps run.
 */
package app.diary.list;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellara.runningdiary.entity.Record;

import app.local.dao.RecordDaoImpl;
import app.model.data.RecordDeletedEvent;
import app.settings.listeners.AppPrefs;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Deletes a record together with its track file and remembers its id.
 */
public final class DeleteRecordTask implements Runnable {

    public final Record record;
    public final RecordViewHolder owner;

    public DeleteRecordTask(Record record, RecordViewHolder viewHolder) {
        this.record = record;
        this.owner = viewHolder;
    }

    @Override
    public final void run() {
        Record record = this.record;
        RecordViewHolder viewHolder = this.owner;
        Intrinsics.checkNotNullParameter(record, "$record");
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        Context context = viewHolder.itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
        Intrinsics.checkNotNullParameter(record, "record");
        Intrinsics.checkNotNullParameter(context, "context");
        // The DAO from RecordQueries is cast to its implementation to reach its database and
        // deletion adapter.
        final RecordDaoImpl recordDaoImpl = (RecordDaoImpl) RecordQueries.recordDao;
        recordDaoImpl.db.assertNotSuspendingTransaction();
        recordDaoImpl.db.beginTransaction();
        try {
            recordDaoImpl.__deletionAdapterOfRecord.handle(record);
            recordDaoImpl.db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; if handle
            // throws, the delete is rolled back.
            recordDaoImpl.db.endTransaction();
        }
        long recordId = record.getId();
        Intrinsics.checkNotNullParameter(context, "context");
        // For id 42 the file is bins/42.bin inside the files directory; File.delete returns false,
        // unchecked, when the file is absent.
        String trackFile = "bins/" + recordId + ".bin";
        String path = context.getFilesDir().getPath();
        ((java.io.File) new java.io.File(path, trackFile)).delete();
        long recordId2 = record.getId();
        SharedPreferences appPrefs2 = AppPrefs.getPreferences();
        // A missing key falls back to "", so deleting id 42 first stores ":42" and then id 7
        // stores ":42:7".
        String deleteRecordIds = appPrefs2.getString("deleteRecord", "");
        Intrinsics.checkNotNull(deleteRecordIds);
        // Append the id to the colon separated list of deleted records
        String joinToString = deleteRecordIds + ":" + recordId2;
        AppPrefs.getPreferences().edit().putString("deleteRecord", joinToString).apply();
        EventBus.getDefault().post(new RecordDeletedEvent(record));
    }
}
