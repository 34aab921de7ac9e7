package app.ui.widgets;

import android.view.View;

import app.model.data.CloseMapEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no state, so one shared instance serves every view. It only posts a CloseMapEvent
 * and leaves the tints unchanged.
 */
public final class CloseMapClickListener implements View.OnClickListener {
    public static final CloseMapClickListener instance = new CloseMapClickListener();

    @Override
    public final void onClick(View it) {
        EventBus.getDefault().post(new CloseMapEvent());
    }
}
