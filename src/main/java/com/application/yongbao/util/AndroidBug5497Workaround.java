/*
 * Shrinks the content view to the visible window height while the soft keyboard covers over a
 * quarter of the screen, and restores full height otherwise. Call assistActivity after
 * setContentView, since the constructor needs child 0 of the content frame to exist.
 */
package com.application.yongbao.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

// 全螢幕時 adjustResize 無效 (Android issue 5497): 鍵盤打開時把內容高度縮到可見範圍
public class AndroidBug5497Workaround {

    private final View mContentChild;
    private int mLastVisibleHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        mContentChild = content.getChildAt(0);
        mContentChild.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeToVisibleFrame);
    }

    private void resizeToVisibleFrame() {
        Rect frame = new Rect();
        mContentChild.getWindowVisibleDisplayFrame(frame);
        int visibleHeight = frame.bottom;   // full screen: the frame starts at the top of the screen
        // The requestLayout below triggers another layout pass; this check stops it when nothing
        // changed.
        if (visibleHeight == mLastVisibleHeight) return;
        mLastVisibleHeight = visibleHeight;

        int screenHeight = mContentChild.getRootView().getHeight();
        // Example: screen 2000 and visible bottom 1200 give a gap of 800, above 500, so the height
        // becomes 1200; a gap of 100 restores MATCH_PARENT.
        boolean isKeyboardShown = screenHeight - visibleHeight > screenHeight / 4;
        mContentChild.getLayoutParams().height = isKeyboardShown ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        mContentChild.requestLayout();
    }
}
