/*
 * Builds a lookup table that turns each LinkType constant into a fixed case number from 1 to 17,
 * indexed by the constant's ordinal, so a value is read as table[type.ordinal()]. The static
 * initializer fills it once, when the class is first initialized, and the numbers follow their own
 * order rather than the enum's declaration order.
 */
package com.lanverio.mao.agent.autonetwork;

final class LinkTypeSwitchMap {
    /**
     * Sized from LinkType.values() so every ordinal has a slot; a slot left unassigned keeps the
     * default 0, which matches no case number.
     */
    static final int[] $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType = new int[LinkType.values().length];

    static {
        // Each assignment has its own try, so a constant missing from the LinkType class loaded at
        // runtime throws NoSuchFieldError for that entry only; its slot stays 0 and the remaining
        // entries still fill.
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L1_PROXY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L1_GIGA_PROXY.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            // L1 has ordinal 2, after UNKNOWN and L1_PROXY, so slot 2 holds 3.
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L1.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L1_GIGA.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L5_PROXY.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L5_GIGA_PROXY.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            // UNKNOWN has ordinal 0 but gets case 7, which shows the numbers ignore declaration
            // order.
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.UNKNOWN.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L5.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L5_GIGA.ordinal()] = 9;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L10_PROXY.ordinal()] = 10;
        } catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L10.ordinal()] = 11;
        } catch (NoSuchFieldError e11) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L10_GIGA_PROXY.ordinal()] = 12;
        } catch (NoSuchFieldError e12) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L10_GIGA.ordinal()] = 13;
        } catch (NoSuchFieldError e13) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L9_PROXY.ordinal()] = 14;
        } catch (NoSuchFieldError e14) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L9_GIGA_PROXY.ordinal()] = 15;
        } catch (NoSuchFieldError e15) {
        }
        try {
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L9.ordinal()] = 16;
        } catch (NoSuchFieldError e16) {
        }
        try {
            // L9_GIGA, ordinal 16, takes 17, the highest case number.
            $SwitchMap$com$lanverio$mao$agent$network$ans$LinkType[LinkType.L9_GIGA.ordinal()] = 17;
        } catch (NoSuchFieldError e17) {
        }
    }
}
