/*
 * Adds a fixed margin to every item through RecyclerView's item offsets, whatever its position or
 * layout.
 */
package ee.valmero.ui.components;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same gap, in pixels, on every side of each item, so neighbouring items are two gaps
 * apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With space 8, neighbours sit 16 px apart and the outer items sit 8 px from the list's
        // edges.
        outRect.set(space, space, space, space);
    }
}
