/*
 * Judges the not-roaming constraint for work specs whose network type code is 4, with priority 7
 * set by a field initializer. Older devices test connectivity alone; newer ones also require the
 * NetworkState flag d.
 */
package constraints.controllers;

import android.os.Build;

import l2.r_2;

import m7.Intrinsics;

import q2.NetworkState;

import s2.ConstraintTracker;

import app.holder.q_2;

public final class NetworkNotRoamingController extends ConstraintController {
   public static final String TAG;
   public final int priority = 7;

   static {
      TAG = r_2.f("NetworkNotRoamingCtrlr");
   }

   @Override
   public int getPriority() {
      return this.priority;
   }

   @Override
   public boolean matchesWorkSpec(q_2 workSpec) {
      boolean matches;
      // Only network type code 4 selects this controller.
      if (workSpec.j.a == 4) {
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
      // Below API 24, only the flag a decides. Connected returns false, and not connected returns
      // true; the message is issued on every call.
      if (Build.VERSION.SDK_INT < 24) {
         r_2.d().a(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
         if (state.a) {
            constrained = false;
         }

         return constrained;
      } else {
         boolean networkConstrained;
         // From API 24, both a and d must be true for work to be free. For example, a=true and
         // d=false returns true (constrained).
         if (state.a && state.d) {
            networkConstrained = false;
         } else {
            networkConstrained = true;
         }

         return networkConstrained;
      }
   }

   public NetworkNotRoamingController(ConstraintTracker tracker) {
      super(tracker);
      Intrinsics.o(tracker, "tracker");
   }
}
