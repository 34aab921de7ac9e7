/*
 * Touch listener on a GMapFragment's view. It switches the fragment into FreeTouch mode when a
 * finger goes down and announces the switch through Navigator.postEvent.
 */
package app.ui.maps;

import android.view.MotionEvent;
import android.view.View;

import app.Navigator;
import app.model.data.FreeMapModeEvent;

import com.sellara.runningdiary.model.MapMode;
import com.sellara.runningdiary.ui.maps.GMapFragment;

import kotlin.jvm.internal.Intrinsics;

public final class GMapTouchListener implements View.OnTouchListener {
    public final GMapFragment mapFragment;

    public GMapTouchListener(GMapFragment gMapFragment) {
        this.mapFragment = gMapFragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        GMapFragment gMapFragment = this.mapFragment;
        Intrinsics.checkNotNullParameter(gMapFragment, "this$0");
        // Action 0 is MotionEvent.ACTION_DOWN, so only the start of a gesture is checked, not each
        // move.
        if (event.getAction() == 0) {
            MapMode mapMode = gMapFragment.mapMode;
            MapMode mapMode2 = MapMode.FreeTouch;
            // FreeMapModeEvent is posted only on an actual mode change.
            if (mapMode != mapMode2) {
                gMapFragment.mapMode = mapMode2;
                Navigator.postEvent(new FreeMapModeEvent());
            }
        }
        // Returning false leaves the event unconsumed, so the map view still receives the whole
        // gesture.
        return false;
    }
}
