package com.lanverio.cleanwifi.ui;

/**
 * One cell of the background picker: a solid colour (color != 0), an asset image under bg/
 * (fileName), or, with neither, the '+' slot for the user's own picture.
 */
public final class BackgroundItem {
    public final int color;
    public final String fileName;
    public final String label;

    public BackgroundItem(int color, String fileName, String label) {
        this.color = color;
        this.fileName = fileName;
        this.label = label;
    }

    @Override
    public final String toString() {
        return "BackgroundItem[" + label + ", color=" + Integer.toHexString(color) + ", file=" + fileName + "]";
    }
}
