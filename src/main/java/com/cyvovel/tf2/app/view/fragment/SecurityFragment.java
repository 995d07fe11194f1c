/*
 * Fills a read-only vehicle security summary from tour data. onViewCreated reads the tour vehicle
 * status and the attributes for a fixed VIN. It then sends each row through updateSecurityItem,
 * which sets the row's text, tinted icon and colour by whether the row is flagged active. Only the
 * windows row depends on the status; bonnet, doors, boot, lock state and alarm are fixed, and the
 * roof row depends on the roof type. The lock button is shown but disabled, and the alarm reset
 * button and note panel are hidden.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.models.TourData;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.util.DateUtils2;

import java.util.Date;

public class SecurityFragment extends Fragment {

    private View rootView;
    private Preferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_security, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        VehicleStatus status = TourData.getVehicleStatus(getActivity());
        VehicleAttributes attr = TourData.getVehicleAttributesForVin(getActivity(), "VIN00000000000001");

        updateSecurityItem(R.id.security_bonnet, R.drawable.security_bonnet_closed, R.string.security_bonnet_closed, false);

        // Four windows are assumed when no attributes are found; otherwise the count comes from
        // the attributes and is passed to the open-window check.
        int numberOfWindows = 4;
        if(attr != null) {
            numberOfWindows = attr.getNumberOfWindows();
        }
        // The windows row is the only one driven by status: any open window marks it active with
        // the open icon, otherwise it is inactive with the closed icon.
        if(status.anyWindowsOpen(numberOfWindows))
            updateSecurityItem(R.id.security_windows, R.drawable.security_windows_open, R.string.security_window_open, true);
        else
            updateSecurityItem(R.id.security_windows, R.drawable.security_windows_closed, R.string.security_window_closed, false);
        updateSecurityItem(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_unlocked, false);
        updateSecurityItem(R.id.security_doors, R.drawable.security_doors_closed, R.string.security_door_closed, false);
        // The alarm row is passed active=true, so it uses the active colour while showing the
        // unarmed text.
        updateSecurityItem(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_unarmed, true);
        updateSecurityItem(R.id.security_boot, R.drawable.security_boot_closed, R.string.security_boot_closed, false);

        // Only CABRIOLET and SUNROOF, matched case-sensitively, get a roof row with their own icon
        // and text; any other value, or a null roof type, hides the whole roofTypeLayout.
        if (attr.getRoofType() != null) {
            if (attr.getRoofType().equals("CABRIOLET")) {
                updateSecurityItem(R.id.security_roof_type, R.drawable.security_roof_closed, R.string.security_roof_closed, false);
            } else if (attr.getRoofType().equals("SUNROOF")){
                updateSecurityItem(R.id.security_roof_type, R.drawable.security_sunroof_closed, R.string.security_sunroof_closed, false);
            } else {
                rootView.findViewById(R.id.roofTypeLayout).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.roofTypeLayout).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.note_panel).setVisibility(View.GONE);

        // The lock button is made visible and labelled but left disabled, so it cannot be pressed.
        Button remoteLockButton = (Button)this.rootView.findViewById(R.id.security_button_lock);
        remoteLockButton.setVisibility(View.VISIBLE);
        remoteLockButton.setText(R.string.security_button_lock);
        remoteLockButton.setEnabled(false);

        ((ImageView) rootView.findViewById(R.id.header_back)).setImageResource(R.drawable.left_nav_arrow);

        this.rootView.findViewById(R.id.security_button_reset_alarm).setVisibility(View.INVISIBLE);

        Date time = new Date();
        time.setTime(time.getTime() - (120 * 1000));
        setLastUpdatedText(DateUtils2.lastUpdatedText(getActivity(), time));

        ((TextView) this.rootView.findViewById(R.id.header_title)).setText(R.string.security_title);
    }

    public void setLastUpdatedText(String value) {
        ((TextView) rootView.findViewById(R.id.security_last_updated)).setText(value);
    }

    /**
     * Resolves the colour resource to a colour value, then applies it to the text and, through a
     * MULTIPLY filter, to the icon, so icon and label share one tint. The icon goes to the left of
     * the text at its intrinsic size. id must name a TextView inside rootView, so this works only
     * after onViewCreated.
     */
    public void updateSecurityItem(int id, int icon, int text, boolean active) {
        TextView tw = (TextView)rootView.findViewById(id);
        int color = active ? R.color.security_active : R.color.security_inactive;
        color = this.getResources().getColor(color);
        Drawable d = getResources().getDrawable(icon);
        d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        tw.setTextColor(color);

        tw.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        tw.setText(getString(text));
    }
}
