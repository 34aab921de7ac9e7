package app.ui.widgets;

import android.view.View;

import com.sellara.runningdiary.ui.views.MapCtrlView;

import app.model.data.ExportOptions;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no state, so one shared instance serves every view. It only posts an ExportOptions event
 * and leaves the tints unchanged.
 */
public final class MapTintResetClickListener implements View.OnClickListener {
    public static final MapTintResetClickListener instance = new MapTintResetClickListener();

    @Override
    public final void onClick(View it) {
        EventBus.getDefault().post(new ExportOptions());
    }
}
