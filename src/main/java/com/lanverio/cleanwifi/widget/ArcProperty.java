package com.lanverio.cleanwifi.widget;

import android.util.Property;

/**
 * Lets ObjectAnimator read and write SpinnerDrawable.arc. It acts on the animator's target, and
 * values must be Float.
 */
final class ArcProperty extends Property {

    final SpinnerDrawable drawable;

    ArcProperty(SpinnerDrawable drawable, Class c, String s) {
        super(c, s);
        this.drawable = drawable;
    }

    @Override
    public final Object get(Object obj) {
        return ((SpinnerDrawable) obj).getArc();
    }

    @Override
    public final void set(Object obj, Object value) {
        ((SpinnerDrawable) obj).setArc(((Float) value).floatValue());
    }
}
