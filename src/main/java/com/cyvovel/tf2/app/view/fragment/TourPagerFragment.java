/*
 * Hosts one tour page. The fragmentKey argument selects which feature fragment to create, and that
 * fragment is placed into this page's container. An optional title from the arguments is shown
 * above it. Before each transaction the container gets a fresh id from a static counter, and only
 * the second page type gets the brand font on its title.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

public class TourPagerFragment extends Fragment {

    public static final String fragmentKey = "fragment";

    /**
     * Page types are consecutive integers from 1 to 7; the arguments carry one of them under
     * fragmentKey.
     */
    public static final int pageTypeEngineStart = 1;
    public static final int pageTypeTwo = pageTypeEngineStart + 1;
    public static final int pageTypeSecurity = pageTypeTwo + 1;
    public static final int pageTypeAssistance = pageTypeSecurity + 1;
    public static final int pageTypeFive = pageTypeAssistance + 1;
    public static final int pageTypeJourneys = pageTypeFive + 1;
    public static final int pageTypeSeatFold = pageTypeJourneys + 1;

    /**
     * Static, so shared by every instance for the life of the process; each placed page increments
     * it, giving the first container id 4001 and the next 4002.
     */
    private static int nextViewId = 0xfa0; // 4000

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_pagecontainer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment innerFragment = null;
        Bundle args = getArguments();

        String title = args.getString(TourTextFragment.titleKey);

        // A value outside 1 to 7 matches no case and leaves innerFragment null, so no inner
        // fragment is added.
        switch (args.getInt(fragmentKey)) {
            case TourPagerFragment.pageTypeEngineStart:
                innerFragment = new EngineStartFragment();
                break;
            case TourPagerFragment.pageTypeTwo:
                innerFragment = new VehicleStatusFragment();
                break;
            case TourPagerFragment.pageTypeSecurity:
                innerFragment = new SecurityFragment();
                break;
            case TourPagerFragment.pageTypeAssistance:
                innerFragment = new AssistanceFragment();
                break;
            case TourPagerFragment.pageTypeFive:
                innerFragment = new SettingsFragment();
                break;
            case TourPagerFragment.pageTypeJourneys:
                innerFragment = new JourneysFragment();
                break;
            case TourPagerFragment.pageTypeSeatFold:
                innerFragment = new SeatFoldFragment();
                break;
        }

        if (innerFragment != null) {
            nextViewId += 1;
            // The inflated container is renamed to the new id, so replace targets this page's
            // container rather than another page inflated with the same layout id.
            view.findViewById(R.id.example_fragment).setId(nextViewId);

            // The transaction runs in the fragment manager this page belongs to, not a child
            // manager, which is why the container ids must differ between pages.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            fragmentTransaction.replace(nextViewId, innerFragment);
            fragmentTransaction.commit();
        }

        if (title != null) {
            // The asset font is created whenever a title exists but applied only for pageTypeTwo;
            // other titles keep their default typeface.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/brandfont_bold.otf");
            TextView pagerTitle = (TextView) view.findViewById(R.id.pager_title_strip);
            pagerTitle.setText(title);

            if (args.getInt(fragmentKey) == TourPagerFragment.pageTypeTwo) {
                pagerTitle.setTypeface(font);
            }
        }
    }

}
