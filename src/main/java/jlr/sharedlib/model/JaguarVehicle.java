/*
 * Lists Jaguar body styles, each with a drawable for its picture and a display type name; getBrand
 * returns the same brand string resource for every constant. Type names repeat (both F_TYPE
 * constants give "F-Type"), so getType does not tell the constants apart.
 */
package jlr.sharedlib.model;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;

import jlr.sharedlib.R2;

public enum JaguarVehicle implements VehicleModelInfo {

    F_TYPE_CONVERTIBLE(R2.Drawable2.gfx_jaguar_ftype_convertible, "F-Type"),
    F_TYPE_COUPE(R2.Drawable2.gfx_jaguar_ftype_coupe, "F-Type"),
    XE_SALOON(R2.Drawable2.gfx_jaguar_xe_saloon, "XE"),
    XE_SALOON_SUNROOF(R2.Drawable2.gfx_jaguar_xe_saloon_sunroof, "XE"),
    XF_SALOON(R2.Drawable2.gfx_jaguar_xf_saloon, "XF"),
    XF_SALOON_SUNROOF(R2.Drawable2.gfx_jaguar_xf_saloon_sunroof, "XF"),
    XJ_SALOON_SUNROOF(R2.Drawable2.gfx_jaguar_xf_saloon_sunroof, "XJ"), // Reuses the XF saloon sunroof image
    F_PACE_SUV(R2.Drawable2.gfx_jaguar_fpace_suv, "F-Pace"),
    F_PACE_SUV_SUNROOF(R2.Drawable2.gfx_jaguar_fpace_suv_sunroof, "F-Pace");


    private final int imageResId;
    private final String typeName;

    JaguarVehicle(@DrawableRes int image, @NonNull String typeName) {
        this.imageResId = image;
        this.typeName = typeName;
    }

    @Override
    @StringRes
    public int getBrand() {
        // This is a string resource id, not text; callers resolve it with Resources, as
        // AnalyticsMessages.buildRequest does.
        return R2.String.brand_name_jaguar;
    }

    @NonNull
    @Override
    public String getType() {
        return typeName;
    }

    @DrawableRes
    @Override
    public int getImage() {
        return imageResId;
    }
}
