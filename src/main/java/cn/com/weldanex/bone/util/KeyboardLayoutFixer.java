/*
 * Listens to every global layout pass of one view. On each pass it reads the bottom edge of the
 * window's visible frame and, when that edge has moved, sets the view's layout height to it.
 * attach is the only entry point. The listener keeps the instance alive, so callers need no
 * reference.
 */
package cn.com.weldanex.bone.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

// Keeps the view's height equal to the bottom of the visible window frame, e.g. while the soft keyboard is shown.
public class KeyboardLayoutFixer {
    private View view;
    /**
     * Starts at 0, so the first layout pass resizes the view whenever the visible bottom is
     * nonzero.
     */
    private int lastVisibleHeight;
    private ViewGroup.LayoutParams layoutParams;

    private KeyboardLayoutFixer(View view) {
        // A null view registers nothing, and the instance is never used.
        if (view != null) {
            this.view = view;
            this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resizeLayout();
                }
            });
            layoutParams = this.view.getLayoutParams();
        }
    }

    private void resizeLayout() {
        int visibleHeight = getVisibleHeight();
        // This guard stops the requestLayout below, which triggers another layout pass, from
        // resizing in an endless loop.
        if (visibleHeight != lastVisibleHeight) {
            this.layoutParams.height = visibleHeight;
            this.view.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }


    public static void attach(View view) {
        KeyboardLayoutFixer keyboardLayoutFixer = new KeyboardLayoutFixer(view);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();

        this.view.getWindowVisibleDisplayFrame(r);

        // This is a coordinate in screen space, not a height. It is used as the height on the
        // assumption that the view starts at the top of the screen.
        return r.bottom;
    }
}
