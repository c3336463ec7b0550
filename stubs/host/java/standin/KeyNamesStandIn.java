/*
 * Stand-in for the device's input framework, whose native key table Robolectric lacks: it names
 * a key code as the platform does ("KEYCODE_" is added by KeyEvent), from KeyEvent's constants.
 */
package standin;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Implements(KeyEvent.class)
public class KeyNamesStandIn extends ShadowKeyEvent {

    @Implementation
    protected static String nativeKeyCodeToString(int keyCode) {
        for (Field field : KeyEvent.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class
                        && field.getName().startsWith("KEYCODE_") && field.getInt(null) == keyCode) {
                    return field.getName().substring("KEYCODE_".length());
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
