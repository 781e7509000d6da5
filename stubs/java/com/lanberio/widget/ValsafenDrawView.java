// Stand-in for the live-class SDK (com.lanberio, not served): the whiteboard of a player view; it keeps the watermark and draw setting.
package com.lanberio.widget;

import android.content.Context;
import android.view.View;

public class ValsafenDrawView extends View {
    private boolean canDraw;
    private String watermark;
    private int watermarkColor;

    public ValsafenDrawView(Context context) {
        super(context);
    }

    public void canClientDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setWatermarkContent(String text, int color) {
        watermark = text;
        watermarkColor = color;
    }
}
