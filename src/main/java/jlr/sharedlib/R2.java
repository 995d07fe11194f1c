/*
 * Integer resource ids grouped the way an Android R class groups them: view ids, strings,
 * drawables, layouts, styleable arrays with their index constants, and attributes. Each number is
 * a fixed literal, not looked up from packaged resources. The int fields are compile-time
 * constants, so javac copies their values into any class that reads them; after one changes, those
 * readers must be recompiled to see the new value.
 */
package jlr.sharedlib;

public final class R2 {
    /**
     * Values are distinct and, except for VehicleSunroofOpen, consecutive in the order declared.
     */
    public static final class Id {
        public static final int VehicleBonnetOpen = 0x7f0a017c;
        public static final int VehicleBootOpen = 0x7f0a017d;
        public static final int VehicleDebug = 0x7f0a017e;

        /**
         * Vehicle
         */
        public static final int VehicleDefault = 0x7f0a017f;
        public static final int VehicleFrontLeftDoorOpen = 0x7f0a0180;
        public static final int VehicleFrontLeftWindowOpen = 0x7f0a0181;
        public static final int VehicleFrontRightDoorOpen = 0x7f0a0182;
        public static final int VehicleFrontRightWindowOpen = 0x7f0a0183;

        public static final int VehicleInfoDefault = 0x7f0a0184;
        public static final int VehicleInfoNeedsAttention = 0x7f0a0185;
        public static final int VehicleInfoNeedsImmediateAttention = 0x7f0a0186;
        public static final int VehicleRearLeftDoorOpen = 0x7f0a0187;
        public static final int VehicleRearLeftWindowOpen = 0x7f0a0188;
        public static final int VehicleRearRightDoorOpen = 0x7f0a0189;
        public static final int VehicleRearRightWindowOpen = 0x7f0a018a;
        public static final int VehicleRearWindowOpen = 0x7f0a018b;
        public static final int VehicleRoofOpen = 0x7f0a018c;
        public static final int VehicleSunroofOpen = 0x7f0a0195;
    }

    /**
     * Inside R2 this nested class hides java.lang.String, so any text field added to R2 must spell
     * out java.lang.String.
     */
    public static final class String {
        public static final int brand_name_jaguar = 0x7f0800d1;
        public static final int brand_name_land_rover = 0x7f0800d2;
        public static final int brand_name_range_rover = 0x7f0800d3;

        /**
         * Named in parallel with icon_locked, icon_locked_alarmed and icon_unlocked in Drawable2.
         */
        public static final int watch_home_security_locked = 0x7f080091;
        public static final int watch_home_security_locked_and_alarmed = 0x7f080092;
        public static final int watch_home_security_unlocked = 0x7f080093;
    }

    /**
     * Named Drawable2, not Drawable; its values rise in declaration order across the body images
     * and the carinfo and security icons.
     */
    public static final class Drawable2 {

        public static final int gfx_jaguar_fpace_suv = 0x7f0200c0;
        public static final int gfx_jaguar_fpace_suv_sunroof = 0x7f0200c1;
        public static final int gfx_jaguar_ftype_convertible = 0x7f0200c2;
        public static final int gfx_jaguar_ftype_coupe = 0x7f0200c3;
        public static final int gfx_jaguar_xe_saloon = 0x7f0200c4;
        public static final int gfx_jaguar_xe_saloon_sunroof = 0x7f0200c5;
        public static final int gfx_jaguar_xf_saloon = 0x7f0200c6;
        public static final int gfx_jaguar_xf_saloon_sunroof = 0x7f0200c7;

        // carinfo
        public static final int icon_carinfo_brakefluid_default = 0x7f0200df;
        public static final int icon_carinfo_brakepad_default = 0x7f0200e0;
        public static final int icon_carinfo_coolant_default = 0x7f0200e1;
        public static final int icon_carinfo_oillevel_default = 0x7f0200e2;
        public static final int icon_carinfo_service_default = 0x7f0200e3;
        public static final int icon_carinfo_tyrepressure_default = 0x7f0200e4;
        public static final int icon_carinfo_tyrepressure_monitoring_failure_default = 0x7f0200e5;
        public static final int icon_carinfo_washer_default = 0x7f0200e6;

        // security
        public static final int icon_locked = 0x7f0200e7;
        public static final int icon_locked_alarmed = 0x7f0200e8;
        public static final int icon_unlocked = 0x7f0200e9;
    }

    /**
     * Values rise in declaration order, with gaps between the carinfo, menu and vehicle groups.
     */
    public static final class Layout {
        // carinfo
        public static final int car_info_icon_default = 0x7f0d001c;
        public static final int car_info_immediate_attention_required = 0x7f0d001d;

        public static final int menu_warning = 0x7f0d0093;

        /**
         * Vehicle
         */
        public static final int vehicle_default = 0x7f0d00d0;
        public static final int vehicle_warning = 0x7f0d00d8;
        public static final int vehicle_warning_back_window = 0x7f0d00d9;
        public static final int vehicle_window_default = 0x7f0d00da;
    }

    /**
     * Follows the Android styleable convention: each int[] lists attribute ids, and each index
     * constant is a position in that array, used to read the matching value from the TypedArray
     * that obtainStyledAttributes returns for it.
     */
    public static final class Styleable {
        /**
         * Index 0 of the one-entry VehicleInfoComponent array, whose only entry equals
         * Attr.component.
         */
        public static final int VehicleInfoComponent_component = 0;
        public static final int[] VehicleInfoComponent = {0x7f0101eb};

        /**
         * Indices 0 through 12 cover the 13 entries of VehicleOpenableParts; for example
         * frontLeftDoor is 4, and entry 4 of the array equals Attr.frontLeftDoor.
         */
        public static final int VehicleOpenableParts_bonnet = 0;
        public static final int VehicleOpenableParts_boot = 1;
        public static final int VehicleOpenableParts_sunroof = 2;
        public static final int VehicleOpenableParts_roof = 3;
        /**
         * Doors take indices 4 to 7 and the rear window 8, so the rear window sits between the
         * doors and the side windows.
         */
        public static final int VehicleOpenableParts_frontLeftDoor = 4;
        public static final int VehicleOpenableParts_frontRightDoor = 5;
        public static final int VehicleOpenableParts_rearLeftDoor = 6;
        public static final int VehicleOpenableParts_rearRightDoor = 7;
        public static final int VehicleOpenableParts_rearWindow = 8;
        public static final int VehicleOpenableParts_frontLeftWindow = 9;
        public static final int VehicleOpenableParts_frontRightWindow = 10;
        public static final int VehicleOpenableParts_rearLeftWindow = 11;
        public static final int VehicleOpenableParts_rearRightWindow = 12;
        /**
         * Entries must stay in index order: moving one makes every later index constant read a
         * different attribute.
         */
        public static final int[] VehicleOpenableParts = {
                0x7f0101ec,
                0x7f0101ed,
                0x7f0101ee,
                0x7f0101ef,
                0x7f0101f0,
                0x7f0101f1,
                0x7f0101f2,
                0x7f0101f3,
                0x7f0101f4,
                0x7f0101f5,
                0x7f0101f6,
                0x7f0101f7,
                0x7f0101f8
        };
    }

    /**
     * Attribute ids, listed alphabetically; each one also appears exactly once in a Styleable
     * array, at the position its index constant names.
     */
    public static final class Attr {
        public static final int bonnet = 0x7f0101ec;
        public static final int boot = 0x7f0101ed;
        public static final int component = 0x7f0101eb;

        public static final int frontLeftDoor = 0x7f0101f0;
        public static final int frontLeftWindow = 0x7f0101f5;
        public static final int frontRightDoor = 0x7f0101f1;
        public static final int frontRightWindow = 0x7f0101f6;
        public static final int rearLeftDoor = 0x7f0101f2;
        public static final int rearLeftWindow = 0x7f0101f7;
        public static final int rearRightDoor = 0x7f0101f3;
        public static final int rearRightWindow = 0x7f0101f8;
        public static final int rearWindow = 0x7f0101f4;
        public static final int roof = 0x7f0101ef;
        public static final int sunroof = 0x7f0101ee;
    }
}
