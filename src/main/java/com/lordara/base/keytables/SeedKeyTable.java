/*
 * Holds four 8-entry seed tables keyed by the same mode flags as the other key tables. TextBuilder
 * copies the chosen seeds over the last eight slots of the 16-entry value table before it builds
 * text. Any other flag returns an empty array.
 */
package com.lordara.base.keytables;

/**
 * <h3>SeedKeyTable.java</h3>
 * <p/>
 * 种子表<br>
 * 用于填充{@link ValueKeyTable}的末尾部分
 * <p/>
 */
public class SeedKeyTable {

    private static final int[] primary = new int[] {
            18050, 36261, 48412, 35881, 32346, 23155, 6720, 20976,
            };

    private static final int[] secondary = new int[] {
            18050, 36261, 48412, 35881, 32346, 23155, 6720, 20976,
            };

    private static final int[] tertiary = new int[] {
            35910, 38300, 23112, 45315, 20706, 13038, 21392, 52839,
            };

    private static final int[] quaternary = new int[] {
            40327, 3366, 5618, 34398, 14202, 32175, 36036, 9996,
            };

    /**
     * The seeds must be no longer than the value table, because fillTable writes them from value
     * length minus seed length onward.
     */
    public static int[] getTable(int modeFlags) {
        switch (modeFlags) {
            case 4096:
                return primary;
            case 8192:
                return secondary;
            case 12288:
                return tertiary;
            case 16384:
                return quaternary;
            default:
                return new int[] {};
        }
    }
}
