package app.running.control;

import com.sellara.runningdiary.model.Cache;
import com.sellara.runningdiary.ui.running.FRunningService;

import app.util.CommonUtils;
import app.util.CommonUtilsKt;
import app.model.data.RunningFinishEvent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Saves the run data and then stops the service.
 */
public final class ServiceStopTask implements Runnable {
    public final FRunningService service;

    @Override
    public final void run() {
        FRunningService service = this.service;
        FRunningService instance = FRunningService.Companion.getInstance();
        Intrinsics.checkParameterIsNotNull(service, "this$0");

        try {
            // If saving fails, the error is cached and reported, and a RunningFinishEvent is
            // posted before the service stops.
            service.saveRecord();
        } catch (Throwable error) {
            // once the error is cached, the event is posted even if reporting fails
            boolean errorCached = false;
            try {
                Cache.INSTANCE.setSaveDataError(error);
                errorCached = true;
                CommonUtils.instance.reportError(error, "保存数据错误");
            } catch (Throwable reportError) {
                if (errorCached) {
                    CommonUtilsKt.postEvent(new RunningFinishEvent(false, 0L, true));
                }
                throw reportError;
            }
            CommonUtilsKt.postEvent(new RunningFinishEvent(false, 0L, true));
        }

        // Reached only when saveRecord succeeds or its failure is handled without throwing again.
        service.stopSelf();
    }

    public ServiceStopTask(FRunningService service) {
        this.service = service;
    }
}
