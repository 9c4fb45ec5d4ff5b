/*
 * Holds the state for measuring swipe velocity: a context, a callbacks object, a VelocityTracker
 * that the constructor leaves null, and two DispatchTask helpers of types 0 and 1 for the
 * horizontal and vertical axes. The constructor only stores these, seeding minVelocity,
 * maxVelocity and activePointerId with -1 and velocityRange with Integer.MAX_VALUE followed by 0.
 */
package app.init;

import android.content.Context;
import android.view.VelocityTracker;

public final class SwipeVelocityTracker {
    public final ab.c_2 callbacks;
    public final Context context;
    public float velocity;
    public VelocityTracker velocityTracker;
    public int minVelocity;
    public int maxVelocity;
    public int activePointerId;
    public final DispatchTask horizontalHelper;
    public final DispatchTask verticalHelper;
    public final int[] velocityRange;

    public SwipeVelocityTracker(Context context, ab.c_2 callbacks) {
        DispatchTask horizontal = new DispatchTask(0);
        DispatchTask vertical = new DispatchTask(1);
        this.minVelocity = -1;
        this.maxVelocity = -1;
        this.activePointerId = -1;
        this.velocityRange = new int[]{Integer.MAX_VALUE, 0};
        this.context = context;
        this.callbacks = callbacks;
        this.horizontalHelper = horizontal;
        this.verticalHelper = vertical;
    }
}
