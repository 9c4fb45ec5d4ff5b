/*
 * Judges the metered-network constraint for work specs whose network type code is 5, reporting
 * priority 7. The check depends on the platform level: older devices test connectivity alone,
 * newer ones also require the NetworkState flag c.
 */
package constraints.controllers;

import android.os.Build;

import l2.r_2;

import m7.Intrinsics;

import q2.NetworkState;

import s2.ConstraintTracker;

import app.holder.q_2;

public final class NetworkMeteredController extends ConstraintController {
   public static final String TAG;
   public final int priority;

   static {
      TAG = r_2.f("NetworkMeteredCtrlr");
   }

   @Override
   public int getPriority() {
      return this.priority;
   }

   @Override
   public boolean matchesWorkSpec(q_2 workSpec) {
      boolean matches;
      // Only network type code 5 in the spec's constraints selects this controller.
      if (workSpec.j.a == 5) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   @Override
   public boolean isWithinConstraint(Object value) {
      NetworkState state = (NetworkState)value;
      Intrinsics.o(state, "value");
      boolean constrained = true;
      // Below API 26, only the flag a counts: true returns false (free), and false returns true
      // (constrained). The message is issued on every such check.
      if (Build.VERSION.SDK_INT < 26) {
         r_2.d().a(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
         if (state.a) {
            constrained = false;
         }

         return constrained;
      } else {
         boolean networkConstrained;
         // From API 26, work is free only when both a and c are true. For example, a=true and
         // c=false still returns true.
         if (state.a && state.c) {
            networkConstrained = false;
         } else {
            networkConstrained = true;
         }

         return networkConstrained;
      }
   }

   public NetworkMeteredController(ConstraintTracker tracker) {
      super(tracker);
      Intrinsics.o(tracker, "tracker");
      this.priority = 7;
   }
}
