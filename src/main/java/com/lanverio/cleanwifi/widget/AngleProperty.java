package com.lanverio.cleanwifi.widget;

import android.util.Property;

/**
 * Lets ObjectAnimator read and write SpinnerDrawable.angle. It acts on the animator's target, and
 * values must be Float.
 */
final class AngleProperty extends Property {

    final SpinnerDrawable drawable;

    AngleProperty(SpinnerDrawable drawable, Class c, String s) {
        super(c, s);
        this.drawable = drawable;
    }

    @Override
    public final Object get(Object obj) {
        return ((SpinnerDrawable) obj).getAngle();
    }

    @Override
    public final void set(Object obj, Object value) {
        ((SpinnerDrawable) obj).setAngle(((Float) value).floatValue());
    }
}
