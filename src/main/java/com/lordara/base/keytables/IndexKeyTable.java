/*
 * Holds four 16-entry divisor tables selected by a mode flag. TextBuilder divides each entry of
 * the matching ValueKeyTable by the divisor at the same index to get one character. Flags 4096,
 * 8192, 12288 and 16384 select primary through quaternary, and any other flag gets a new empty
 * array.
 */
package com.lordara.base.keytables;

/**
 * <h3>IndexKeyTable.java</h3>
 * <p/>
 * 除数表<br>
 * {@link TextBuilder}用它还原文本
 * <p/>
 */
public class IndexKeyTable {

    private static final int[] primary = new int[] {
            586, 716, 931, 895, 149, 465, 656, 354, 361, 711, 931, 677, 599, 421, 120, 368,
            };

    private static final int[] secondary = new int[] {
            586, 716, 931, 895, 149, 465, 656, 354, 361, 711, 931, 677, 599, 421, 120, 368,
            };

    private static final int[] tertiary = new int[] {
            213, 374, 575, 190, 468, 730, 103, 958, 630, 766, 428, 855, 406, 246, 382, 927,
            };

    private static final int[] quaternary = new int[] {
            224, 750, 300, 279, 210, 563, 328, 47, 823, 66, 106, 637, 263, 585, 693, 196,
            };

    /**
     * Returns the shared static array itself; it must be at least as long as the value table,
     * because buildText indexes it with every index of the value table.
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
