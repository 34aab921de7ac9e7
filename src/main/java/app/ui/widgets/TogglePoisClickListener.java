package app.ui.widgets;

import android.content.res.ColorStateList;
import android.view.View;

import com.sellara.runningdiary.ui.views.MapCtrlView;

import app.model.data.TogglePoisEvent;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

/**
 * Mirror of FitRouteClickListener. The circle gets the primary tint and the rectangle the
 * normal one, and a TogglePoisEvent is posted instead.
 */
public final class TogglePoisClickListener implements View.OnClickListener {
    public final MapCtrlView mapCtrlView;

    public TogglePoisClickListener(MapCtrlView mapCtrlView) {
        this.mapCtrlView = mapCtrlView;
    }

    @Override
    public final void onClick(View it) {
        MapCtrlView ctrlView = this.mapCtrlView;

        Intrinsics.checkNotNullParameter(ctrlView, "this$0");
        ctrlView.rectImage.setImageTintList(ColorStateList.valueOf(ctrlView.normalColor));
        ctrlView.circleImage.setImageTintList(ColorStateList.valueOf(ctrlView.primaryColor));
        EventBus.getDefault().post(new TogglePoisEvent());
    }
}
