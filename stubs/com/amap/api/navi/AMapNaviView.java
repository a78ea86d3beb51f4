// Stand-in for AMap's navigation SDK (see README).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    public AMapNaviView(Context context) {
        super(context);
    }

    /**
     * Empty here; the SDK's view creates and destroys its map in these calls.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }
}
