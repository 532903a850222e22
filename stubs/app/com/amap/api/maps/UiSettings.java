// Stand-in for the AMap map SDK's gesture and control settings (kept, nothing is drawn).
package com.amap.api.maps;

public class UiSettings {
    /**
     * Stored flags are never read back; the SDK's is...Enabled getters are absent here.
     */
    private boolean compass, scrollGestures, zoomGestures, tiltGestures, rotateGestures, scaleControls, zoomControls;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
