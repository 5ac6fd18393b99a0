/*
 * Tests a mask against a value: isBitSet(6, 2) is true since 6 & 2 = 2, and a multi-bit mask
 * matches if any bit overlaps.
 */
package com.lanverio.mao.agent.status;

public final class BitFlags {
    public static boolean isBitSet(int value, int bit) {
        return (value & bit) != 0;
    }
}
