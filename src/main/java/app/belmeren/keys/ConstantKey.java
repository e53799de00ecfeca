/*
 * Every instance equals every other; hashCode mixes fixed float bits through HashCombiner, so it
 * returns one constant, consistent with equals.
 */
package app.belmeren.keys;

import hashing.HashCombiner;

public final class ConstantKey {
    @Override
    public final boolean equals(Object o) {
        return o instanceof ConstantKey;
    }

    @Override
    public final int hashCode() {
        int k = HashCombiner.combine(0.2f, HashCombiner.combine(0.0f, Float.floatToIntBits(0.4f) * 31, 31), 31);
        return Float.floatToIntBits(1.0f) + k;
    }
}
