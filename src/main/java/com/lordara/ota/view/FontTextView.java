/*
 * Text view that loads an .otf typeface from the assets folder "fonts/". The font is named by a
 * "typefaceName" XML attribute, given either as a string resource reference or as a literal, or
 * later through setTypefaceName.
 */
package com.lordara.ota.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lordara.tvlayout.NoPaddingTextView;

public class FontTextView extends NoPaddingTextView {
    /**
     * Still empty when the one-argument constructor runs, so no font loads there.
     */
    private String typefaceName = "";
    private Context context;

    public FontTextView(Context context) {
        super(context);
        this.context = context;
        if (typefaceName != null && !"".equals(typefaceName)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName + ".otf");
            setTypeface(tf);
        }
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The null namespace reads an unprefixed attribute. A resource reference takes precedence
        // over a literal value, and typefaceName="Light" loads fonts/Light.otf.
        int TypefaceID = attrs.getAttributeResourceValue(null, "typefaceName", 0);
        if (TypefaceID != 0) {
            typefaceName = context.getResources().getString(TypefaceID);
        } else {
            // Null when the attribute is absent, and the check below then skips loading a font.
            typefaceName = attrs.getAttributeValue(null, "typefaceName");
        }
        if (typefaceName != null && !"".equals(typefaceName)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName + ".otf");
            setTypeface(tf);
        }
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        int TypefaceID = attrs.getAttributeResourceValue(null, "typefaceName", 0);
        if (TypefaceID != 0) {
            typefaceName = context.getResources().getString(TypefaceID);
        } else {
            typefaceName = attrs.getAttributeValue(null, "typefaceName");
        }
        if (typefaceName != null && !"".equals(typefaceName)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName + ".otf");
            setTypeface(tf);
        }
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
        // Loads fonts/<name>.otf on every call, using the name exactly as given.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" +
                this.typefaceName + ".otf");
        setTypeface(tf);
        System.gc();
    }
}
