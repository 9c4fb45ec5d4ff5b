/*
 * Base for a single constraint check. It holds the tracker that supplies values, and subclasses
 * give a priority, judge each value, and say whether a work spec carries their constraint.
 */
package constraints.controllers;

import m7.Intrinsics;

import s2.ConstraintTracker;

import app.holder.q_2;

public abstract class ConstraintController {
   public final ConstraintTracker tracker;

   public abstract int getPriority();

   // Returns true while the tracked value keeps the work constrained.
   public abstract boolean isWithinConstraint(Object value);

   public abstract boolean matchesWorkSpec(q_2 workSpec);

   public ConstraintController(ConstraintTracker tracker) {
      super();
      Intrinsics.o(tracker, "tracker");
      this.tracker = tracker;
   }
}
