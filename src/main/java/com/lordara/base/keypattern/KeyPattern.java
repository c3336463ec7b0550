/*
 * Matches a fixed key sequence fed one key at a time and runs execute when the buffered keys equal
 * the pattern, then clears the buffer.
 */
package com.lordara.base.keypattern;

import android.app.Activity;

public abstract class KeyPattern {

    private String pattern;
    private StringBuilder buffer;

    public KeyPattern(String pattern) {
        this.pattern = pattern;
        buffer = new StringBuilder();
    }

    public void feed(Activity activity, String key) {
        buffer.append(key);
        String current = buffer.toString();
        if (current.equals(pattern)) {
            execute(activity);
            buffer.setLength(0);
        } else if (!pattern.startsWith(current)) {
            buffer.setLength(0);
            if (pattern.startsWith(key)) {
                buffer.append(key);
            }
        }
    }

    public String getPattern() {
        return pattern;
    }

    public abstract void execute(Activity activity);

}
