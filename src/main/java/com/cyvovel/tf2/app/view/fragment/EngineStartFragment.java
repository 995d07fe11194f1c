/*
 * Renders a static engine-start and remote-climate panel: the climate button is forced enabled and
 * OFF, departure timers are hidden, and the last-updated line is two minutes old. The only value
 * read at runtime is the target temperature, taken from the preferences and formatted for the
 * current unit. onCreateView must run before onViewCreated, because it fetches the preferences
 * that formatTargetTemperature reads.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.tf2.app.view.widget.RemoteClimateButton;
import com.cyvovel.tf2.app.view.widget.SettingsStatusElement;

import java.util.Date;

import roboguice.RoboGuice;

public class EngineStartFragment extends Fragment {

    /**
     * Although annotated for injection, it is filled explicitly from the activity's RoboGuice
     * injector in onCreateView.
     */
    @Inject
    IPreferences preferences;

    /**
     * Set in onViewCreated; setTargetTemperatureVisible dereferences it, so neither visibility
     * method may be called before the view exists.
     */
    private SettingsStatusElement targetTemperatureElement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_engine_start, null);
        preferences = RoboGuice.getInjector(getActivity()).getInstance(IPreferences.class);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.climate_button_type_text)).setTextColor(getResources().getColor(R.color.remote_text_white));
        ((TextView) view.findViewById(R.id.climate_button_state_text)).setText("");
        ((TextView) view.findViewById(R.id.remote_remaining_text)).setText("");

        RemoteClimateButton button = (RemoteClimateButton) view.findViewById(R.id.climate_button);
        button.setEnableState(true);
        button.setState(RemoteClimateButton.ClimateState.OFF);
        button.setRemainingText(getString(R.string.remote_climate_minute_text));

        targetTemperatureElement = (SettingsStatusElement) view.findViewById(R.id.target_temperature);
        targetTemperatureElement.setValue(formatTargetTemperature());

        view.findViewById(R.id.departure_timers_container).setVisibility(View.GONE);

        // Same two-minutes-ago timestamp (120 * 1000 ms before now) as the other tour pages.
        Date time = new Date();
        time.setTime(time.getTime() - (120 * 1000));
        ((TextView) view.findViewById(R.id.remote_climate_last_updated_status)).setText(DateUtils2.lastUpdatedMessage(getActivity().getResources(), time));

        updateTargetTemperature();
    }

    /**
     * Only makes the element visible; the temperature text is not re-read from preferences here,
     * it was set once in onViewCreated.
     */
    public void updateTargetTemperature() {
        setTargetTemperatureVisible(true);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the element keeps its space and neighbouring
     * views do not shift.
     */
    public void setTargetTemperatureVisible(boolean visible) {
        targetTemperatureElement.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public String formatTargetTemperature() {
        float temperature = preferences.getSelectedTargetTemperatureValue();
        String unitFormat = UserPreferences.getTemperatureUnitFormat();
        // Only the exact string "F" selects Fahrenheit; any other format, including lower-case
        // "f", is formatted with isFahrenheit false.
        boolean isFahrenheit = unitFormat.equals("F");
        return CountryUtils.formatTemperature(temperature, isFahrenheit, getActivity());
    }
}
