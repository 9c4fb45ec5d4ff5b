/*
 * Serves several constraint kinds from one class, selected by the kind code given at construction.
 * Kinds 0, 1 and 4 and any other unlisted code read a Boolean and count as constrained when it is
 * false. Kinds 2 and 3 read a NetworkState through checkNetwork. The kind also fixes the priority
 * and which work spec field marks the constraint as required.
 */
package constraints.controllers;

import android.os.Build;

import m7.Intrinsics;

import q2.NetworkState;

import s2.ConstraintTracker;

import app.holder.q_2;

public final class TypedConstraintController extends ConstraintController {
    public final int kind;
    public final int priority;

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean isWithinConstraint(Object value) {
        switch (kind) {
            case 0:
                Boolean bool = (Boolean)value;
                // A Boolean of true means free; a null value would throw on unboxing.
                return !bool.booleanValue();
            case 1:
                bool = (Boolean)value;
                return !bool.booleanValue();
            case 2:
                NetworkState state = (NetworkState)value;
                return checkNetwork(state);
            case 3:
                state = (NetworkState)value;
                return checkNetwork(state);
            case 4:
                bool = (Boolean)value;
                return !bool.booleanValue();
            default:
                bool = (Boolean)value;
                return !bool.booleanValue();
        }
    }

    /**
     * This form fixes kind 1 with priority 5, whereas the two-argument form gives kind 1 priority
     * 6.
     */
    public TypedConstraintController(s2.a_2 tracker) {
        super(tracker);
        kind = 1;
        Intrinsics.o(tracker, "tracker");
        this.priority = 5;
    }

    public TypedConstraintController(ConstraintTracker tracker, int kind) {
        super(tracker);
        this.kind = kind;
        Intrinsics.o(tracker, "tracker");
        // The priority depends on which constraint this controller handles.
        if (kind == 2 || kind == 3) {
            this.priority = 7;
        } else if (kind == 4) {
            this.priority = 9;
        } else {
            this.priority = 6;
        }
    }

    @Override
    public boolean matchesWorkSpec(q_2 workSpec) {
        boolean bool;
        switch (kind) {
            case 0:
                bool = workSpec.j.b;
                return bool;
            case 1:
                bool = workSpec.j.d;
                return bool;
            case 2:
                bool = workSpec.j.a == 2;
                return bool;
            case 3:
                // Kind 3 matches network type code 3, and on API 30 or later also code 6.
                bool = workSpec.j.a == 3 || (Build.VERSION.SDK_INT >= 30 && workSpec.j.a == 6);
                return bool;
            default:
                // Kind 4, any code above it and any negative code all match on field e.
                bool = workSpec.j.e;
                return bool;
        }
    }

    public final boolean checkNetwork(NetworkState value) {
        boolean bool;
        switch (kind) {
            case 2:
                Intrinsics.o(value, "value");
                // Kind 2 at API 26 or later is constrained unless a is true and b is false, so
                // a=true with b=true gives true. Below API 26, only a decides.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (value.a) {
                        bool = !value.b;
                    } else {
                        bool = true;
                    }
                } else {
                    bool = !value.a;
                }
                return bool;
            default:
                // The default branch returns true when a is false, or when a and c are both true.
                // For example, a=true with c=false gives false (free). isWithinConstraint reaches
                // this branch only for kind 3.
                Intrinsics.o(value, "value");
                bool = value.a;
                if (bool) {
                    bool = !value.c;
                }
                return !bool;
        }
    }
}
