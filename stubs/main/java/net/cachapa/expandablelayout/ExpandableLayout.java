// Stand-in for net.cachapa's ExpandableLayout (not served): the app uses it only as a clickable header.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        // Ignores el_expanded and el_duration, which the library's constructor reads.
        super(context, attrs);
    }
}
