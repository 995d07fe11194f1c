/*
 * Full-screen tour that pages through TourTextFragment pages: 7 when BrandCheck reports Land
 * Rover, otherwise 6. The adapter builds each page's argument bundle. Its instantiateItem and
 * destroyItem keep the fragments map in step with live pages, so onPageSelected and onBackPressed
 * can reach the current page. Pages report expand and collapse through TourTextCallback. Collapse
 * locks paging and hides the arrows and close button, and pagingEnabled then makes back collapse
 * the page instead of leaving. Opening the tour records an analytics page view and marks the tour
 * as shown in preferences.
 */
package com.cyvovel.tf2.app.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.BrandCheck;
import com.prireto.jaguar.app.models.TourData;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.elrovik.pager.SimpleViewPagerIndicator;
import com.cyvovel.tf2.app.view.fragment.TourTextFragment;
import com.cyvovel.tf2.app.view.widget.DisableableViewPager;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.activity_tour)
public class TourActivity extends RoboFragmentActivity implements View.OnClickListener,
		TourTextFragment.TourTextCallback {

	/**
	 * Fixed once when the class loads. It drives getCount and every arrow visibility check.
	 */
	private static final int pageCount = BrandCheck.isLandRover() ? 7 : 6;
	private TourPagerAdapter pagerAdapter;
	private DisableableViewPager pager;
	/**
	 * Mirrors the pager's paging state as set by onExpand and onCollapse. onBackPressed reads it
	 * to decide what back does.
	 */
	boolean pagingEnabled = true;

	@Inject
	private IPreferences preferences;

	@Inject
	private JLRAnalytics analytics;

	/**
	 * Live page fragments keyed by position. Entries leave in destroyItem, so positions the pager
	 * has released look up as null.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics.trackPage(JLRAnalytics.PageName.TOUR);
		preferences.setTourModeShown();
		pager = (DisableableViewPager) findViewById(R.id.pager);

		pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		final SimpleViewPagerIndicator pageIndicator = (SimpleViewPagerIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(pager);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Activity arrows hide at the ends: left on position 0, right on the last page.
				// With 6 pages the right arrow hides at position 5.
				findViewById(R.id.tour_mode_left_arrow).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
				findViewById(R.id.tour_mode_right_arrow).setVisibility(
						position + 1 == pageCount ? View.INVISIBLE : View.VISIBLE);

				// Looked up in the map filled by instantiateItem, not from the adapter's getItem.
				Fragment fragment = fragments.get(position);
				fragment.getView().findViewById(R.id.left_nav_arrow);
				if (fragment.getView().findViewById(R.id.left_nav_arrow) != null) {
					fragment.getView().findViewById(R.id.left_nav_arrow)
							.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
				}
				// The page's own right arrow hides on the last page and also on position 4.
				if (fragment.getView().findViewById(R.id.right_nav_arrow) != null) {
					fragment.getView()
							.findViewById(R.id.right_nav_arrow)
							.setVisibility(
									(position + 1 == pageCount || position == 4) ? View.INVISIBLE : View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});
		pageIndicator.refreshBulbs();

		findViewById(R.id.tour_mode_left_arrow).setOnClickListener(this);
		// The tour opens on position 0, where there is no earlier page, so the left arrow starts
		// hidden.
		findViewById(R.id.tour_mode_left_arrow).setVisibility(View.INVISIBLE);
		findViewById(R.id.tour_mode_right_arrow).setOnClickListener(this);
		findViewById(R.id.tour_mode_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tour_mode_left_arrow:
				// Keeps the target position from going below 0.
				if (pager.getCurrentItem() > 0) {
					pager.setCurrentItem(pager.getCurrentItem() - 1, true);
				}
				break;
			case R.id.tour_mode_right_arrow:
				if (pager.getCurrentItem() < pageCount) {
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				}
				break;
			case R.id.tour_mode_close:
				finish();
				break;
		}
	}

	@Override
	public void onExpand() {
		pager.setPagingEnabled(true);
		// Arrows return only where a neighbour exists: right below position pageCount - 1, left
		// above 0.
		if (pager.getCurrentItem() < pageCount - 1) {
			findViewById(R.id.tour_mode_right_arrow).setVisibility(View.VISIBLE);
		}
		if (pager.getCurrentItem() > 0) {
			findViewById(R.id.tour_mode_left_arrow).setVisibility(View.VISIBLE);
		}
		// Undoes onCollapse by making close both usable and visible again.
		findViewById(R.id.tour_mode_close).setEnabled(true);
		findViewById(R.id.tour_mode_close).setVisibility(View.VISIBLE);
		pagingEnabled = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The activity finishes and starts a fresh TourActivity rather than relaying out, so the
		// tour starts again at page 0.
		finish();
		startActivity(new Intent(this, TourActivity.class));
	}

	@Override
	public void onCollapse() {
		// Paging stays locked until onExpand. With pagingEnabled false, back collapses the page
		// instead of leaving.
		pager.setPagingEnabled(false);
		findViewById(R.id.tour_mode_left_arrow).setVisibility(View.INVISIBLE);
		findViewById(R.id.tour_mode_right_arrow).setVisibility(View.INVISIBLE);
		findViewById(R.id.tour_mode_close).setVisibility(View.INVISIBLE);
		findViewById(R.id.tour_mode_close).setEnabled(false);
		pagingEnabled = false;
	}

	@Override
	public void onBackPressed() {
		if (pagingEnabled) {
			super.onBackPressed();
		} else {
			// When collapsed, back asks the current page to collapse. If that page is not in the
			// map, default back handling runs. The cast holds because getItem only creates
			// TourTextFragment.
			Fragment f = pagerAdapter.getFragment(pager.getCurrentItem());
			if (f != null) {
				((TourTextFragment) f).collapse();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter creates pages through getItem. The instantiateItem and destroyItem
	 * overrides mirror live pages into the activity's fragments map.
	 */
	private class TourPagerAdapter extends FragmentStatePagerAdapter {

		public TourPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Example without the seat fold page: position 3 maps to case 4 (journeys) and
			// position 5 to case 6 (settings). Case 3 is reached only for Land Rover.
			Bundle section = new Bundle();
			// Without the seat fold page, later positions shift past section 3
			switch (BrandCheck.isLandRover() ? position : ((position >= 3) ? (position + 1) : position)) {
				case 0:
					section.putInt("fragment", 2);
					// The home title is the name of the vehicle looked up by the fixed tour VIN.
					// Cases 1 and 6 put no title at all.
					section.putString("title",
							TourData.getVehicleAttributesForVin(getApplicationContext(), "VIN00000000000001")
									.getVehicleName());
					section.putInt("text_header", R.string.tour_home_header);
					section.putInt("summary", R.string.tour_home_summary);
					section.putInt("detailed", R.string.tour_home_detailed);
					break;
				case 1:
					section.putInt("fragment", 3);
					section.putInt("text_header", R.string.tour_vehicle_security_header);
					section.putInt("summary", R.string.tour_vehicle_security_summary);
					section.putInt("detailed", R.string.tour_vehicle_security_detailed);
					break;
				case 2:
					section.putInt("fragment", 1);
					section.putString("title", getString(R.string.section_remote_climate));
					section.putInt("text_header", R.string.tour_remote_climate_header);
					section.putInt("summary", R.string.tour_remote_climate_summary);
					section.putInt("detailed", R.string.tour_remote_climate_detailed);
					break;
				case 3:
					section.putInt("fragment", 7);
					section.putString("title", getString(R.string.section_remote_seat_fold));
					section.putInt("text_header", R.string.tour_remote_seat_fold_header);
					section.putInt("summary", R.string.tour_remote_seat_fold_summary);
					section.putInt("detailed", R.string.tour_remote_seat_fold_detailed);
					break;
				case 4:
					section.putInt("fragment", 6);
					section.putString("title", getString(R.string.section_journeys));
					section.putInt("text_header", R.string.tour_journeys_header);
					section.putInt("summary", R.string.tour_journeys_summary);
					section.putInt("detailed", R.string.tour_journeys_detailed);
					break;
				case 5:
					section.putInt("fragment", 4);
					section.putString("title", getString(R.string.section_assistance));
					section.putInt("text_header", R.string.tour_assistance_header);
					section.putInt("summary", R.string.tour_assistance_summary);
					section.putInt("detailed", R.string.tour_assistance_detailed);
					break;
				case 6:
					section.putInt("fragment", 5);
					section.putInt("text_header", R.string.tour_settings_header);
					section.putInt("summary", R.string.tour_settings_summary);
					section.putInt("detailed", R.string.tour_settings_detailed);
					break;
			}

			// Every call makes a new fragment and points its callback at this activity, so expand
			// and collapse reach onExpand and onCollapse.
			TourTextFragment f = new TourTextFragment();
			f.setArguments(section);
			f.setCallback(TourActivity.this);
			return f;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either an existing fragment or a new one from getItem. Either way it
			// is stored for onPageSelected and onBackPressed.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is removed before the page is torn down, so the map holds only live pages.
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getFragment(int position) {
			return fragments.get(position);
		}

	}
}
