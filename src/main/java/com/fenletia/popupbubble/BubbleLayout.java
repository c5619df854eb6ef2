package com.fenletia.popupbubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of a bubble popup; BubblePopupHelper shows it in a PopupWindow.
 */
public class BubbleLayout extends LinearLayout {

    /**
     * This two-argument constructor is the one used when the layout is inflated from XML.
     */
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
