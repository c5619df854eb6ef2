/*
 * Builds a PopupWindow that shows the given bubble at its own wrapped size and closes on a touch
 * outside it or on back; the caller still has to show it at an anchor.
 */
package com.fenletia.popupbubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Wraps a BubbleLayout in a PopupWindow that a touch outside dismisses.
 */
public class BubblePopupHelper {

    public static PopupWindow create(Context context, BubbleLayout bubble) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(bubble);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older Android releases an outside touch only dismisses a PopupWindow that has a
        // background, and the transparent drawable meets that without drawing anything.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Focus lets the window take key events, so the back key closes it.
        popupWindow.setFocusable(true);
        return popupWindow;
    }
}
