/*
 * Holds a reference to an AnnouncementFragment in a package-visible field.
 */
package com.lanverio.cleanwifi.ui;

public final class ParentHolder {

    final AnnouncementFragment fragment;


    public ParentHolder(AnnouncementFragment fragment) {
        this.fragment = fragment;
    }
}
