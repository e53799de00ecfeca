package hashing;

public final class HashCombiner {
    /** Adds the float's hash to hash and multiplies by multiplier: one step of a 31-based hash. */
    public static int combine(float value, int hash, int multiplier) {
        return (hash + Float.hashCode(value)) * multiplier;
    }
}
