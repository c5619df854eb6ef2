package com.fenletia.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item of a list the same spacing on all sides; between two items the gap is one
 * spacing, not two. displayMode 0 lays items side by side, 1 one above another.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int spacing;
    private final int displayMode;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        this.spacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With no items, getItemCount() - 1 is -1, which only NO_POSITION matches.
        boolean isLast = position == state.getItemCount() - 1;
        outRect.left = spacing;
        outRect.top = spacing;
        // Only the last item gets the trailing edge, so two neighbours share one gap. With spacing
        // 8, items sit 8 apart and 8 from both ends.
        outRect.right = displayMode == HORIZONTAL && !isLast ? 0 : spacing;
        outRect.bottom = displayMode == VERTICAL && !isLast ? 0 : spacing;
    }
}
