/*
 * A Picasso target that puts a loaded thumbnail into one holder's backgroundView, either as its
 * image or as its background, and then gives the title a dark backing. Failures and prepare events
 * are only logged.
 */
package com.lanverio.cleanwifi.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class BgPickerTarget implements Target {
    /** true: show the bitmap as the image, false: as the background */
    public boolean useImageView;

    final BgPickerViewHolder holder;

    BgPickerTarget(BgPickerViewHolder holder) {
        this.holder = holder;
        useImageView = false;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Logger.logDebug("PROJX", holder.popup.tag, "onBitmapLoaded " + bitmap.getWidth() + "x" + bitmap.getHeight());

        // bind sets this flag before each load. Asset pictures become the image, while the user's
        // own picture goes into the background so the "+" icon image stays drawn over it.
        if (useImageView) {
            holder.backgroundView.setImageBitmap(bitmap);
        } else {
            BitmapDrawable drawable = new BitmapDrawable(holder.popup.activity.getResources(), bitmap);
            holder.backgroundView.setBackground(drawable);
        }

        // Once a picture is behind the label, the title gets the black_20 backing.
        holder.title.setBackgroundResource(R.color.black_20);
    }

    @Override
    public final void onBitmapFailed(Drawable drawable) {
        Logger.logError("PROJX", holder.popup.tag, "onBitmapFailed");
    }

    @Override
    public final void onPrepareLoad(Drawable drawable) {
        Logger.logWarning("PROJX", holder.popup.tag, "onPrepareLoad");
    }
}
