/*
 * A static form of root.findViewById: returns the first view with the id in root's hierarchy, root
 * included, or null.
 */
package viewutil;

import android.view.View;

/** Looks up a view of an inflated layout by id. */
public final class ViewFinder {
    public static View findChildViewById(View root, int id) {
        return root.findViewById(id);
    }
}
