package app.ui.widgets;

import android.content.res.ColorStateList;
import android.view.View;

import com.sellara.runningdiary.ui.views.MapCtrlView;

import app.model.data.FitRouteEvent;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

/**
 * Gives the rectangle image the primary tint and the circle the normal tint, then posts a
 * FitRouteEvent. What happens next is up to that event's subscribers.
 */
public final class FitRouteClickListener implements View.OnClickListener {
    public final MapCtrlView mapCtrlView;

    public FitRouteClickListener(MapCtrlView mapCtrlView) {
        this.mapCtrlView = mapCtrlView;
    }

    @Override
    public final void onClick(View it) {
        MapCtrlView ctrlView = this.mapCtrlView;

        Intrinsics.checkNotNullParameter(ctrlView, "this$0");
        ctrlView.rectImage.setImageTintList(ColorStateList.valueOf(ctrlView.primaryColor));
        ctrlView.circleImage.setImageTintList(ColorStateList.valueOf(ctrlView.normalColor));
        EventBus.getDefault().post(new FitRouteEvent());
    }
}
