/*
 * Static helpers that each either build one Android platform object or make one platform call,
 * passing their arguments through unchanged. The methods share no state and can be called in any
 * order.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Arguments go to the constructor in order: package name, process id, user id.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void ping() {
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] strArr) {
        // Stores the array reference itself, so later edits to strArr show through editorInfo.
        editorInfo.contentMimeTypes = strArr;
    }

    /**
     * Delegates to the ViewPager2's own method with every argument in the same order.
     */
    public static void saveStyleableAttributeData(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * Has an empty body, like ping, so calling it has no effect.
     */
    public static void noOp() {
    }
}
