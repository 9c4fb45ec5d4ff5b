/*
 * Holds an immutable key with an optional Long value, with equality, hashing and a readable string
 * all based on both fields.
 */
package app.holder;

import common.CoreUtils;

public final class Preference
{
    public final String key;

    public final Long value;

    public Preference(final String s, final Long l) {
        this.key = s;
        this.value = l;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Preference)) {
            return false;
        }
        final Preference other = (Preference)o;
        final String key = other.key;
        if (!CoreUtils.areEqual(this.key, key)) {
            return false;
        }
        if (!CoreUtils.areEqual(this.value, other.value)) {
            return false;
        }
        return true;
    }

    /**
     * Multiplies the key's hash by 31 and adds the value's hash, or 0 for a null value. A null key
     * makes this throw, though equals accepts it.
     */
    @Override
    public final int hashCode() {
        final int n = this.key.hashCode() * 31;
        final Long value = this.value;
        return n + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final String toString() {
        return "Preference(key=" + this.key + ", value=" + this.value + ')';
    }
}
