/*
 * Holds the views of one picker row and binds a BackgroundItem into them. A solid color is drawn
 * directly. The "Yours" entry shows a "+" icon over the user's saved picture, if there is one.
 * Asset pictures are loaded by Picasso into the holder's single target.
 */
package com.lanverio.cleanwifi.ui;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.squareup.picasso.Picasso;

final class BgPickerViewHolder {
    public ImageView backgroundView;

    public ImageView maskView;

    public TextView title;

    public int size;

    /**
     * One target per holder is reused for every load, so cancelRequest(target) drops exactly this
     * row's pending load. This field also keeps the target strongly reachable, which matters
     * because Picasso holds targets weakly.
     */
    private BgPickerTarget target;

    final HomeBgPickerPopup popup;

    public BgPickerViewHolder(HomeBgPickerPopup popup) {
        this.popup = popup;
        size = popup.activity.getResources().getDimensionPixelSize(R.dimen.bgpicker_item_size);
        target = new BgPickerTarget(this);
    }

    public final void bind(BackgroundItem item) {
        // Bind background
        if (item.color != 0) {
            // Cancelling first stops a slower image load, started for an earlier item bound to
            // this recycled row, from landing over the color.
            Picasso.with(popup.activity).cancelRequest(target);
            ColorDrawable drawable = new ColorDrawable(item.color);
            drawable.setBounds(0, 0, 10, 10);
            // This clears any background left by an earlier load of the user's picture.
            backgroundView.setBackgroundResource(0);
            backgroundView.setImageDrawable(drawable.mutate());

            backgroundView.setAlpha(0f);
            backgroundView.animate().setDuration(400).alpha(1.0f).start();

            title.setBackgroundResource(R.color.black_20);
        } else if (item.fileName.length() == 0) {
            // bgFile is read from AgentPrefs in show() and resolved in the app's private files
            // directory; an empty value means there is no picture of the user's own.
            if (popup.bgFile.length() != 0) {
                target.useImageView = false;

                Picasso.with(popup.activity).load(popup.activity.getFileStreamPath(popup.bgFile)).resize(size, size)
                        .centerCrop().into(target);
            } else {
                Picasso.with(popup.activity).cancelRequest(target);
                backgroundView.setBackgroundResource(0);
                title.setBackgroundResource(0);
            }
            // Both branches end with the "+" icon as the image, above either the user's picture
            // background or nothing, and fading in over 400 ms.
            backgroundView.setImageResource(R.drawable.bgpicker_plus);

            backgroundView.setAlpha(0f);
            backgroundView.animate().setDuration(400).alpha(1.0f).start();
        } else {
            target.useImageView = true;

            Uri path = Uri.parse("file:///android_asset/bg/" + item.fileName);
            Picasso.with(popup.activity).load(path).resize(size, size).centerCrop().into(target);
        }
    }
}
