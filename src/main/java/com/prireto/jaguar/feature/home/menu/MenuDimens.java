package com.prireto.jaguar.feature.home.menu;

/**
 * The home menu's tile and icon sizes in pixels.
 */
public final class MenuDimens {
    public final float tileSize;
    public final int iconWidth;
    public final int iconHeight;

    /**
     * Package-private, so only code in the menu package creates these.
     */
    MenuDimens(float tileSize, int iconWidth, int iconHeight) {
        this.tileSize = tileSize;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }
}
