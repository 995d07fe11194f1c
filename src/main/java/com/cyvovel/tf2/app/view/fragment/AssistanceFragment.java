/*
 * Builds a read-only assistance page from tour data for one fixed VIN. It inflates the layout and
 * fills the VIN and registration fields. It shows the stolen-vehicle row only when isSvtEnabled()
 * is true, and it stamps a last-updated message.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.TourData;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.util.DateUtils2;

import java.util.Date;

public class AssistanceFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assistance, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attributes are looked up for one hard-coded VIN literal, so the page always shows that
        // vehicle. The lookup must return a non-null result, since its fields are read directly
        // below.
        VehicleAttributes attr = TourData.getVehicleAttributesForVin(getActivity(), "VIN00000000000001");

        ((TextView)view.findViewById(R.id.vin)).setText(attr.vin);
        ((TextView)view.findViewById(R.id.registration_number)).setText(attr.registrationNumber);

        // The label and its value share one visibility, so GONE removes both from the layout
        // instead of leaving blank space.
        final int visibility = attr.isSvtEnabled() ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.assistance_stolen).setVisibility(visibility);
        getView().findViewById(R.id.assistance_stolen_label).setVisibility(visibility);

        // The timestamp is now minus 120 * 1000 ms, i.e. two minutes ago, so the message always
        // describes a two-minute-old update.
        Date time = new Date();
        time.setTime(time.getTime() - (120 * 1000));
        ((TextView)view.findViewById(R.id.assistance_last_updated_status)).setText(
                DateUtils2.lastUpdatedMessage(getActivity().getResources(), time));
    }
}
