/*
 * Touch listener on a TMapFragment's view. It puts the fragment into FreeTouch mode on touch-down
 * and announces the change through CommonUtilsKt.postEvent, mirroring GMapTouchListener.
 */
package app.ui.maps;

import android.view.MotionEvent;
import android.view.View;

import app.util.CommonUtilsKt;
import app.model.data.FreeMapModeEvent;

import com.sellara.runningdiary.model.MapMode;
import com.sellara.runningdiary.ui.maps.TMapFragment;

import kotlin.jvm.internal.Intrinsics;

public final class TMapTouchListener implements View.OnTouchListener {
    public final TMapFragment mapFragment;

    public TMapTouchListener(TMapFragment tMapFragment) {
        this.mapFragment = tMapFragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        TMapFragment tMapFragment = this.mapFragment;
        Intrinsics.checkNotNullParameter(tMapFragment, "this$0");
        // Action 0 is MotionEvent.ACTION_DOWN, so move and up events never change the mode.
        if (event.getAction() == 0) {
            MapMode mapMode = tMapFragment.mapMode;
            MapMode mapMode2 = MapMode.FreeTouch;
            // FreeMapModeEvent is posted only on an actual mode change.
            if (mapMode != mapMode2) {
                tMapFragment.mapMode = mapMode2;
                CommonUtilsKt.postEvent(new FreeMapModeEvent());
            }
        }
        // Not consuming the event lets the map keep handling pans and zooms as usual.
        return false;
    }
}
