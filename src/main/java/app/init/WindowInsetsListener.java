/*
 * Adapts platform insets dispatch to a compat listener: each call converts the insets, forwards
 * them to the stored listener and converts the result back. Below API 30 it records the insets
 * against the stored view and, when they equal the last insets seen, returns the listener's result
 * at once without updating lastInsets or requesting another pass. Otherwise lastInsets is
 * replaced, and below API 30 the view is also asked to apply insets again.
 */
package app.init;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.WeakHashMap;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final OnApplyInsetsListener listener;
    public WindowInsetsCompat lastInsets;

    public WindowInsetsListener(View view, OnApplyInsetsListener listener) {
        this.view = view;
        this.listener = listener;
        this.lastInsets = null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toCompat(view, windowInsets);
        int sdkInt = Build.VERSION.SDK_INT;
        OnApplyInsetsListener callback = this.listener;
        if (sdkInt < 30) {
            InsetsHelper.trackInsets(windowInsets, this.view);
            // lastInsets starts as null, so the first call below API 30 never takes this shortcut.
            if (windowInsetsCompat.equals(this.lastInsets)) {
                return callback.onApplyInsets(view, windowInsetsCompat).toWindowInsets();
            }
        }
        this.lastInsets = windowInsetsCompat;
        WindowInsetsCompat onApplyWindowInsets = callback.onApplyInsets(view, windowInsetsCompat);
        if (sdkInt >= 30) {
            return onApplyWindowInsets.toWindowInsets();
        }
        WeakHashMap weakHashMap = ViewTags.tags;
        ViewCompatHelper.requestApplyInsets(view);
        return onApplyWindowInsets.toWindowInsets();
    }
}
