/*
 * Shows a static seat-fold page whose only dynamic content is a last-updated text dated two
 * minutes before the current time.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.DateUtils2;

import java.util.Date;

public class SeatFoldFragment extends Fragment {

    /**
     * Stored in onViewCreated so setLastUpdatedText can reach the status view; calling that method
     * earlier dereferences null.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_seat_fold, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        Date time = new Date();
        time.setTime(time.getTime() - (120 * 1000));
        setLastUpdatedText(DateUtils2.lastUpdatedText(getActivity(), time));
    }

    public void setLastUpdatedText(String value) {
        ((TextView) rootView.findViewById(R.id.remote_seat_fold_last_updated_status)).setText(value);
    }
}
