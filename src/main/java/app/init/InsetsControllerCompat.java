/*
 * Wraps an insets controller implementation picked when constructed. The window-based constructor
 * uses Api30Impl on API 30 and above, remembering the window, Api26Impl on 26 to 29 and BaseImpl
 * below, all sharing callbacks built from the view. The controller-based constructor always uses
 * Api30Impl without a window.
 */
package app.init;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import qa.InsetsControllerImpl;

public final class InsetsControllerCompat {
    public final InsetsControllerImpl compat;

    public InsetsControllerCompat(WindowInsetsController windowInsetsController) {
        this.compat = new Api30Impl(windowInsetsController, new ab.c_2(windowInsetsController));
    }

    public InsetsControllerCompat(Window window, View view) {
        ab.c_2 callbacks = new ab.c_2(view);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 30) {
            Api30Impl api30Impl = new Api30Impl(window.getInsetsController(), callbacks);
            api30Impl.window = window;
            this.compat = api30Impl;
        } else if (sdkInt >= 26) {
            this.compat = new Api26Impl(window, callbacks);
        } else {
            this.compat = new BaseImpl(window, callbacks);
        }
    }
}
