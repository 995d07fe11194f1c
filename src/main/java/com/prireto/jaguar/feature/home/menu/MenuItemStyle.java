/*
 * Holds the home header's fixed style values picked by screen shape. Unlike the pixel size
 * classes, the sizes and margins here stay in sp and dp and are not converted.
 */
package com.prireto.jaguar.feature.home.menu;

/**
 * The home header's text sizes (sp), top margins (dp) and letter spacing, for a round or a square
 * screen.
 */
public final class MenuItemStyle {
    public final boolean isRound;
    public final float textSize;
    public final int typeTopMarginDp;
    public final int contactedTopMarginDp;
    public final float typeLetterSpacing;
    public final float brandLetterSpacing;
    public final float contactedLetterSpacing;

    private MenuItemStyle(boolean isRound) {
        this.isRound = isRound;
        textSize = isRound ? 16 : 18;
        typeTopMarginDp = isRound ? 2 : 0;
        contactedTopMarginDp = isRound ? 4 : 2;
        // The letter spacings are the same on round and square screens.
        typeLetterSpacing = 0.1f;
        brandLetterSpacing = 0.2f;
        contactedLetterSpacing = 0f;
    }

    public static final class MenuItemStyleFactory {
        private final boolean isRound;

        public MenuItemStyleFactory(boolean isRound) {
            this.isRound = isRound;
        }

        public MenuItemStyle create() {
            return new MenuItemStyle(isRound);
        }
    }
}
