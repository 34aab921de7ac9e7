/*
 * Syncs a user's records on a background thread in two stages. When the event reports local
 * records it first runs RecordSyncer.syncRecords; then, when it reports remote records, it
 * downloads them page by page. Each page of up to 100 records after lastId is fetched with the
 * session's auth header, inserted in one database transaction, and reported with DownloadPageEvent
 * and RecordDownloadedEvent. An empty page ends the loop with RecordsDownloadedEvent, and an
 * unsuccessful result ends it with DownloadErrorEvent. The shared RecordSyncer.downloading flag is
 * true during the page loop and cleared on each of these exits, and DownloadDoneEvent is posted
 * last when run returns normally.
 */
package app.account.callbacks;

import app.util.CommonUtils;
import app.util.CommonUtilsKt;
import app.local.dao.RecordDaoImpl;
import app.model.data.RecordsDownloadedEvent;
import app.model.data.DownloadPageEvent;
import app.model.data.RecordDownloadedEvent;
import app.model.data.DownloadDoneEvent;
import app.model.data.SyncRecordsEvent;
import app.model.data.DownloadErrorEvent;
import app.sync.RecordSyncer;
import app.sync.UserSession;
import app.sync.UserSyncer;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.entity.Record;
import com.sellara.runningdiary.model.Result;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadRecordsTask implements Runnable {

    public final SyncRecordsEvent event;

    public DownloadRecordsTask(SyncRecordsEvent records) {
        this.event = records;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SyncRecordsEvent records = this.event;
        Intrinsics.checkNotNullParameter(records, "$e");
        // Local records are synced before anything is downloaded, even when there is nothing to
        // download.
        if (records.localRecords > 0) {
            RecordSyncer.INSTANCE.syncRecords();
        }
        int downloadCount = records.remoteRecords;
        // The labelled block lets the login failure jump straight to the final DownloadDoneEvent.
        download: {
            if (downloadCount > 0) {
                long lastId = 0L;
                CommonUtilsKt.logInfo("\u4e0b\u8f7d  1");
                // If a download is already running, only the final DownloadDoneEvent is posted.
                if (!RecordSyncer.downloading) {
                    CommonUtilsKt.logInfo("\u4e0b\u8f7d  2");
                    UserSession session = RecordSyncer.session;
                    // Without a token nothing is fetched; the flag is cleared and only
                    // DownloadDoneEvent follows.
                    if (session.hasToken()) {
                        CommonUtilsKt.logInfo("\u4e0b\u8f7d  3");
                        if (!session.isLoggedIn()) {
                            // A token without a logged-in user triggers one user sync. If that
                            // still doesn't log the user in, the download stops with a
                            // require_login error.
                            UserSyncer.INSTANCE.syncUser();
                            CommonUtilsKt.logInfo("\u4e0b\u8f7d  4");
                            if (!session.isLoggedIn()) {
                                CommonUtilsKt.logInfo("\u4e0b\u8f7d  5");
                                CommonUtilsKt.postEvent(new DownloadErrorEvent(R.string.require_login, "", downloadCount));
                                RecordSyncer.downloading = false;
                                break download;
                            }
                        }
                        CommonUtilsKt.logInfo("\u4e0b\u8f7d  6");
                        // The flag is set before the first request, so another run that sees it
                        // skips the download.
                        RecordSyncer.downloading = true;
                        int total = 0;
                        while (true) {
                            CommonUtilsKt.logInfo("\u4e0b\u8f7d  7");
                            // lastId starts at 0 for the first request; each later request passes
                            // the highest id of the previous batch.
                            Result result = CommonUtils.INSTANCE.executeForResult(RecordSyncer.recordApi.getRecords(lastId, 100, UserSession.INSTANCE.getAuthHeader()));
                            CommonUtilsKt.logInfo("\u4e0b\u8f7d  8");
                            if (!result.getSuccess()) {
                                String message = result.getMessage();
                                CommonUtilsKt.postEvent(new DownloadErrorEvent(R.string.download_error, message, downloadCount));
                                RecordSyncer.downloading = false;
                                CommonUtilsKt.logInfo("\u4e0b\u8f7d  9");
                                break;
                            }
                            CommonUtilsKt.logInfo("\u4e0b\u8f7d  10");
                            List requireData = (List) result.getRequireData();
                            // total counts records over all pages. For example, pages of 100, 100
                            // and 37 followed by an empty page report 237 in
                            // RecordsDownloadedEvent.
                            total += requireData.size();
                            if (requireData.isEmpty()) {
                                CommonUtilsKt.postEvent(new RecordsDownloadedEvent(total, downloadCount));
                                RecordSyncer.downloading = false;
                                break;
                            }
                            int size = requireData.size();
                            CommonUtilsKt.postEvent(new DownloadPageEvent(size, downloadCount));
                            CommonUtilsKt.logInfo("\u4e0b\u8f7d  11");
                            RecordDaoImpl recordDao = (RecordDaoImpl) RecordSyncer.recordDao;
                            // If the insert throws, endTransaction runs without
                            // setTransactionSuccessful, so the page isn't committed and the
                            // exception leaves run.
                            recordDao.db.assertNotSuspendingTransaction();
                            recordDao.db.beginTransaction();
                            try {
                                recordDao.insertAdapter.insert(requireData);
                                recordDao.db.setTransactionSuccessful();
                            } finally {
                                recordDao.db.endTransaction();
                            }
                            CommonUtilsKt.logInfo("\u4e0b\u8f7d  12");
                            // first record with a thumbnail, else the first record of the batch
                            Iterator iterator = requireData.iterator();
                            Object o;
                            do {
                                if (!iterator.hasNext()) {
                                    o = null;
                                    break;
                                }
                                o = iterator.next();
                            } while (((Record) o).getThumb() == null);
                            Record record = (Record) o;
                            if (record == null) {
                                record = (Record) kotlin.collections.CollectionsKt.first(requireData);
                            }
                            CommonUtilsKt.postEvent(new RecordDownloadedEvent(record, total, downloadCount));
                            // the next page starts after the highest id of this batch
                            Iterator iterator1 = requireData.iterator();
                            if (!iterator1.hasNext()) {
                                // An empty page already ended the loop above, so a batch reaching
                                // this point has at least one record.
                                throw new NoSuchElementException();
                            }
                            // For example, ids 5, 9 and 7 leave lastId at 9 for the next request.
                            lastId = ((Record) iterator1.next()).getId();
                            while (iterator1.hasNext()) {
                                long id = ((Record) iterator1.next()).getId();
                                if (lastId < id) {
                                    lastId = id;
                                }
                            }
                            CommonUtilsKt.logInfo("\u4e0b\u8f7d  13");
                        }
                    } else {
                        RecordSyncer.downloading = false;
                    }
                }
            }
        }
        CommonUtilsKt.postEvent(new DownloadDoneEvent());
    }
}
