/*
 * Wraps one public Config field so the holder can act as a value key: equals and hashCode delegate
 * to d and e, which both look only at X, and clone makes a shallow copy.
 */
package com.bumptech.glide;

import options.Config;
import util.ObjectUtils;

/**
 * Holds a single config and compares and hashes by it.
 */
public final class a_2 implements Cloneable {

    public Config X;

    @Override
    public final a_2 clone() {
        try {
            // Object.clone copies the field, so the clone shares the same Config instance as the
            // original.
            return (a_2)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public final boolean d(Object o) {
        if (o instanceof a_2) {
            a_2 that = (a_2)o;
            return ObjectUtils.nullSafeEquals(this.X, that.X);
        } else {
            return false;
        }
    }

    public final int e() {
        Config config = this.X;
        // A null X hashes to 0, matching d, where two holders with null X compare equal.
        int result = (config != null) ? config.hashCode() : 0;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof a_2 && this.d(o);
    }

    @Override
    public final int hashCode() {
        return this.e();
    }
}
