/*
 * Turns each tracked value into a constraint state and pushes it to the emitter. It sends
 * Constrained, carrying the controller's priority, when isWithinConstraint is true, and otherwise
 * the shared Unconstrained instance.
 */
package constraints.controllers;

import id.o_2;
import id.p_2;

import q2.ConstraintState;
import q2.Constrained;
import q2.Unconstrained;

public final class ConstraintStateEmitter {
   public final ConstraintController controller;
   public final p_2 emitter;

   public ConstraintStateEmitter(ConstraintController controller, p_2 emitter) {
      super();
      this.controller = controller;
      this.emitter = emitter;
   }

   public final void publish(Object value) {
      ConstraintState state;
      if (this.controller.isWithinConstraint(value)) {
         state = new Constrained(this.controller.getPriority());
      } else {
         state = Unconstrained.INSTANCE;
      }

      ((o_2)this.emitter).p(state);
   }
}
