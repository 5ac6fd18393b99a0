/*
 * Caches a settings row's title, subtitle and icon views for view recycling.
 */
package com.lanverio.cleanwifi.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class SettingViewHolder {
    TextView titleView;
    TextView subView;
    ImageView iconView;
}
