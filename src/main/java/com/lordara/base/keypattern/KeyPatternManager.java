/*
 * Singleton that turns key presses into key-name strings and feeds each one to every registered
 * KeyPattern, and each pattern tracks its own progress. D-pad arrows become digits first (left 1,
 * up 2, right 3, down 4), so digit sequences can be typed with arrow keys. matchPattern runs any
 * pattern whose text equals a given string, without touching the key buffers.
 */
package com.lordara.base.keypattern;

import android.app.Activity;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;

public enum KeyPatternManager {

    INSTANCE;

    private static final String KEYCODE_PREFIX = "KEYCODE_";

    /**
     * Keyed by pattern text, so two patterns with the same text leave only the one registered
     * last.
     */
    private final SimpleArrayMap<String, KeyPattern> mKeyPatterns = new SimpleArrayMap<>(3);

    public void register(KeyPattern... keyPatterns) {
        for (KeyPattern keyPattern : keyPatterns) {
            mKeyPatterns.put(keyPattern.getPattern(), keyPattern);
        }
    }

    public void unregister(KeyPattern... keyPatterns) {
        for (KeyPattern keyPattern : keyPatterns) {
            mKeyPatterns.remove(keyPattern.getPattern());
        }
    }

    public void onKeyClick(Activity activity, int keyCode) {
        // With nothing registered, keys are ignored and not converted.
        if (!mKeyPatterns.isEmpty()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    keyCode = KeyEvent.KEYCODE_2;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    keyCode = KeyEvent.KEYCODE_4;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    keyCode = KeyEvent.KEYCODE_1;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    keyCode = KeyEvent.KEYCODE_3;
                    break;
                default:
                    break;
            }
            // keyCodeToString gives names such as "KEYCODE_2", and stripping the prefix leaves "2"
            // to match the digit patterns; other keys give names such as "ENTER", which reset any
            // partial match.
            String key = KeyEvent.keyCodeToString(keyCode).replace(KEYCODE_PREFIX, "");
            int size = mKeyPatterns.size();
            for (int i = 0; i < size; i++) {
                // Every pattern gets the key, so one press can advance several sequences at once.
                mKeyPatterns.valueAt(i).feed(activity, key);
            }
        }
    }

    public void matchPattern(Activity activity, String pattern) {
        int size = mKeyPatterns.size();
        for (int i = 0; i < size; i++) {
            KeyPattern keyPattern = mKeyPatterns.valueAt(i);
            if (TextUtils.equals(keyPattern.getPattern(), pattern)) {
                keyPattern.execute(activity);
            }
        }
    }
}
