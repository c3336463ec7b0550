/*
 * Holds four 16-entry value tables, selected by the same flags as IndexKeyTable and SeedKeyTable.
 * Each entry is later divided by the divisor at the same index to yield one character.
 */
package com.lordara.base.keytables;

/**
 * <h3>ValueKeyTable.java</h3>
 * <p/>
 * 值表<br>
 * 末尾部分由{@link SeedKeyTable}填充
 * <p/>
 */
public class ValueKeyTable {

    private static final int[] primary = new int[] {
            61530, 80192, 101479, 86815, 14751, 53010, 72816, 17346,
            93749, 28520, 62293, 93894, 86568, 90006, 72412, 59993,
            };

    private static final int[] secondary = new int[] {
            61530, 80192, 101479, 86815, 14751, 53010, 72816, 17346,
            93749, 28520, 62293, 93894, 86568, 90006, 72412, 59993,
            };

    private static final int[] tertiary = new int[] {
            18957, 33660, 49450, 9690, 22932, 37960, 5047, 50774,
            15945, 65031, 51302, 1443, 66726, 44789, 79350, 33477,
            };

    private static final int[] quaternary = new int[] {
            17920, 57000, 19500, 21762, 14070, 42225, 23616, 2444,
            43808, 48820, 9501, 81429, 85803, 51896, 42867, 37725,
            };

    /**
     * Returns the shared static array, so the seed writes that TextBuilder.fillTable makes into
     * its last eight slots remain for later calls; any other flag gets a new empty array.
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
