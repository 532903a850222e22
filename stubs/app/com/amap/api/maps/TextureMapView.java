// Stand-in for the AMap map SDK's map view: a plain FrameLayout that holds one AMap, shows the info
// window of a marker and passes touches to the map's touch listener. No map tiles are drawn.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private AMap map;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getMap().onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * These lifecycle calls do nothing in this stub, while the real map view needs them to run its
     * map; only onDestroy acts here.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        getMap().setMyLocationEnabled(false);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
