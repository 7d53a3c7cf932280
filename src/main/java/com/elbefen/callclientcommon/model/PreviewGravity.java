/*
 * Places a fixed-size preview rectangle in one corner of a parent rectangle, inset by a horizontal
 * and a vertical margin, and writes the result into a Rect that the caller supplies. The corner
 * comes from Android Gravity bits. The public constants combine Gravity edges, and apply masks the
 * pull bits of each axis to choose which edge to measure from.
 */
package com.elbefen.callclientcommon.model;

import android.graphics.Rect;
import android.view.Gravity;

public class PreviewGravity {

    private static final int AXIS_Y_SHIFT = 0x00000004;
    private static final int AXIS_PULL_BEFORE = 0x00000002;
    private static final int AXIS_PULL_AFTER = 0x00000004;
    private static final int AXIS_X_SHIFT = 0x00000000;
    private static final int AXIS_SPECIFIED = 0x00000001;


    public static final int LEFT = Gravity.LEFT;
    public static final int RIGHT = Gravity.RIGHT;

    public static final int TOP = Gravity.TOP;
    public static final int BOTTOM = Gravity.BOTTOM;

    public static final int TOP_LEFT = TOP | LEFT;
    public static final int TOP_RIGHT = TOP | RIGHT;
    public static final int BOTTOM_LEFT = BOTTOM | LEFT;
    public static final int BOTTOM_RIGHT = BOTTOM | RIGHT;

    public static void apply(int gravity, int w, int h, Rect parent,
                             Rect childBounds,int offsetX,int  offsetY) {
        int childWidth = w;
        int childHeight = h;

        // Horizontal: only an explicit LEFT aligns to the left edge, everything else to the right
        switch (gravity & ((AXIS_PULL_BEFORE | AXIS_PULL_AFTER) << AXIS_X_SHIFT)) {
        // LEFT (0x03) masked with 0x06 gives 0x02, so the parent's left edge plus offsetX becomes
        // childBounds.left.
        case AXIS_PULL_BEFORE << AXIS_X_SHIFT:
            childBounds.left = parent.left +  offsetX;
            childBounds.right = childBounds.left + childWidth;
            break;
        case AXIS_PULL_AFTER << AXIS_X_SHIFT:
            childBounds.right = parent.right -  offsetX;
            childBounds.left = childBounds.right - w;
            break;
        default:
            childBounds.right = parent.right -  offsetX;
            childBounds.left = childBounds.right - w;
            break;
        }

        // The vertical mask is 0x60. TOP (0x30) yields 0x20 and BOTTOM (0x50) yields 0x40, while
        // no pull bit or both pull bits fall back to the top edge.
        switch (gravity & ((AXIS_PULL_BEFORE | AXIS_PULL_AFTER) << AXIS_Y_SHIFT)) {
        case 0:

            childBounds.top = parent.top +  offsetY;
            childBounds.bottom = childBounds.top + childHeight;
            break;
        case AXIS_PULL_BEFORE << AXIS_Y_SHIFT:
            childBounds.top =  parent.top +  offsetY;
            childBounds.bottom = childBounds.top + childHeight;
            break;
        case AXIS_PULL_AFTER << AXIS_Y_SHIFT:
            // Example: parent (0,0,1080,1920), w=300, h=400, offsetX=20 and offsetY=30 with
            // BOTTOM_RIGHT give left 760, right 1060, top 1490 and bottom 1890.
            childBounds.bottom = parent.bottom -  offsetY;
            childBounds.top = childBounds.bottom - childHeight;
            break;
        default:
            childBounds.top = parent.top +  offsetY;
            childBounds.bottom = childBounds.top + childHeight;
            break;
        }
    }
}
