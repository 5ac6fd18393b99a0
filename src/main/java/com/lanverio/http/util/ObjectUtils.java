/*
 * Helpers for building hash codes and comparing objects that may be null.
 */
package com.lanverio.http.util;

public final class ObjectUtils {
    public static int combineHash(final int oldHash, final Object obj) {
        final int base = 37;
        int result = base * oldHash;
        // A null object adds 0, so combineHash(1, null) gives 37.
        int objHash = (obj != null) ? obj.hashCode() : 0;
        return result + objHash;
    }

    public static boolean safeEquals(final Object object1, final Object object2) {
        return (object1 == null) ? object2 == null : object1.equals(object2);
    }
}
