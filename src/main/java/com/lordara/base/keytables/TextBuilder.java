/*
 * Builds a string for a mode flag from that mode's value, seed and divisor tables. It first
 * overwrites the end of the value table with the seeds, then turns each value divided by its
 * divisor into one character.
 */
package com.lordara.base.keytables;

/**
 * <h3>TextBuilder.java</h3>
 * <p/>
 * 文本构造器
 * <p/>
 */
public class TextBuilder {

    private int[] values;

    private TextBuilder() {
    }

    // 将种子表写入值表的末尾
    private TextBuilder fillTable(int[] table, int[] seeds) {
        for (int index = 0; index < seeds.length; index++) {
            // With 16 values and 8 seeds, seeds[0..7] go into values[8..15]; the writes go into
            // the static array returned by ValueKeyTable.
            table[table.length - seeds.length + index] = seeds[index];
            values = table;
        }
        return this;
    }

    // 每个值除以对应的除数得到一个字符
    private String buildText(int[] mod) {
        StringBuilder textBuilder = new StringBuilder();
        for (int index = 0; index < values.length; index++) {
            // Integer division truncates, and the quotient is cast to a 16-bit char.
            textBuilder.append((char) (values[index] / mod[index]));
        }
        return textBuilder.toString();
    }

    public static String buildForMode(int modeFlags) {
        return new TextBuilder()
                .fillTable(ValueKeyTable.getTable(modeFlags), SeedKeyTable.getTable(modeFlags))
                .buildText(IndexKeyTable.getTable(modeFlags));
    }
}
