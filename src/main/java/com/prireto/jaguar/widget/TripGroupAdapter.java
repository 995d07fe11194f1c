/*
 * Backs an expandable list of trip groups: each group row shows a date title and an optional
 * checkbox, and its children are either single trip rows (when the group is in the last week) or
 * day rows that each hold a stack of trip rows. getChild, getChildrenCount and getChildView all
 * branch on isInLastWeek, so the two child kinds must stay consistent. Clicks on trip rows and day
 * headers go to the TripSelectionListener, and the selectable flag decides whether a click toggles
 * selection or opens a trip. Every checkbox state is read from Trip.selected when a view is bound,
 * so a selection change appears only after the list is rebound, for example through
 * notifyDataSetChanged.
 */
package com.prireto.jaguar.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.TripDay;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.cyvovel.tf2.app.view.widget.MetricView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import roboguice.RoboGuice;

/**
 * The backing adapter class for use with the expandable list view
 */
public class TripGroupAdapter extends BaseExpandableListAdapter {

	/**
	 * Interface for abstracting the user interaction with trips
	 */
	public interface TripSelectionListener {

		/** Called when a trip within a group is clicked */
		public void onTripClicked(Trip journey);

		/** Called when the trip selection status is changed */
		public void onTripSelectionChanged(Trip journey, boolean isSelected);

		/** Called when the selection status of a day and all within it is changed */
		public void onDaySelectionChanged(TripDay day, boolean isSelected);
	}

	/**
	 * The view of a trip
	 * 
	 */
	class TripHolder {
		/**
		 * Reassigned on every bind, so the shared click listener reports the trip a recycled row
		 * currently shows.
		 */
		Trip trip;
		Space space;
		TextView times;
		MetricView length;
		CheckBox checkBox;
		View divider;
		LinearLayout content;
	}

	/**
	 * The view of a group
	 */
	class GroupHolder {
		RelativeLayout content;
		Space space;
		TextView title;
		TextView subtitle;
		CheckBox checkBox;
	}

	/**
	 * The view of a day
	 */
	class DayHolder {
		LinearLayout header;
		TextView title;
		/**
		 * Reassigned on every bind and read by dayHeaderClickListener to report the day currently
		 * shown.
		 */
		TripDay day;
		CheckBox checkBox;
		LinearLayout tripContainer;
		View divider;
		Space space;
	}

	/**
	 * Every get() on this reference is used without a null check, so the adapter must not be used
	 * after its context is gone.
	 */
	private WeakReference<Context> contextRef;
	private IPreferences preferences;
	private LayoutInflater inflater;
	/**
	 * Replaced by a new list in setTripGroups, so later changes to the caller's list do not change
	 * the counts reported here.
	 */
	private List<TripGroup> groups;

	private TripSelectionListener listener;

	private boolean selectable;
	
	/**
	 * Pixel sizes resolved once in the constructor; setDateTitle applies them to the weekday and
	 * to the rest of a date title.
	 */
	private int textSize;
	private int smallTextSize;
	
	/**
	 * Matched against Locale.getDefault().getLanguage() in getDaySuffix to pick the text appended
	 * to a day number.
	 */
	private final String[] dotSuffixLanguages = { "de", "cs" };
	private final String[] cjkLanguages = { "ja", "zh" };
	private final String[] koreanLanguages = { "ko" };

	public TripGroupAdapter(Context context) {
		this.contextRef = new WeakReference<Context>(context);
		this.preferences = RoboGuice.getInjector(this.contextRef.get()).getInstance(IPreferences.class);
		this.inflater = LayoutInflater.from(this.contextRef.get());
		this.groups = new LinkedList<TripGroup>();
		
		this.textSize = this.contextRef.get().getResources().getDimensionPixelSize(R.dimen.journey_text);
		this.smallTextSize = this.contextRef.get().getResources().getDimensionPixelSize(R.dimen.journey_text_small);
	}

	/**
	 * The groups are copied into a fresh list, and the list is rebound at once.
	 */
	public void setTripGroups(List<TripGroup> g) {
		this.groups = new LinkedList<TripGroup>();
		this.groups.addAll(g);
		notifyDataSetChanged();
	}

	public void setListener(TripSelectionListener listener) {
		this.listener = listener;
	}

	public TripGroup getTripGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getTripGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group reports the same id, which fits hasStableIds returning false.
		return 0;
	}

	// Outer titles (day groups)
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {

		// A view is inflated only when none is recycled; the holder kept in its tag avoids
		// repeated findViewById calls on later binds.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.journey_group_title, parent, false);

			GroupHolder h = new GroupHolder();
			h.content = (RelativeLayout) convertView.findViewById(R.id.journey_title_content);
			h.title = (TextView) convertView.findViewById(R.id.journey_title_text);
			h.subtitle = (TextView) convertView.findViewById(R.id.journey_title_subtext);
			h.checkBox = (CheckBox) convertView.findViewById(R.id.journey_check);
			h.space = (Space) convertView.findViewById(R.id.journey_space);

			convertView.setTag(h);
		}

		GroupHolder h = (GroupHolder) convertView.getTag();
		TripGroup group = getTripGroup(groupPosition);
		// Cleared on every bind, so a group row never shows a subtitle left over from a recycled
		// view.
		h.subtitle.setText(null);
		
		// Titles are chosen in this order: today, yesterday, within the last week (weekday, day
		// and month through setDateTitle), and otherwise month name in upper case plus the
		// four-digit year.
		if (group.isToday()) {
			h.title.setText(R.string.journey_today);
		}
		else if (group.isYesterday()) {
			h.title.setText(R.string.journey_yesterday);
		}
		else if (group.isInLastWeek()) {
			// this will return a locale-sensitive string of the weekday name
			String weekday = this.contextRef.get().getString(this.getWeekdayStringRes(group.getStartDate()));
			
			// this will return a locale-sensitive string of the month name
			String month = this.contextRef.get().getString(this.getMonthStringRes(group.getStartDate()));
			
			// Only the month is capitalised here because setDateTitle capitalises the weekday
			// itself.
			setDateTitle(h.title, 
						 weekday,
						 DateFormat.format("dd", group.getStartDate()).toString(),
						 Character.toUpperCase(month.charAt(0)) + month.substring(1));
		}
		else {
			h.title.setText(this.contextRef.get().getString(R.string.journey_date_title_date_format,
					this.contextRef.get().getString(this.getMonthStringRes(group.getStartDate())).toUpperCase(Locale.getDefault()),
					DateFormat.format("yyyy", group.getStartDate())));
		}

		// The group checkbox is ticked only in selectable mode and only when no trip is
		// unselected; an empty group in selectable mode therefore shows as ticked.
		boolean validSelection = false;
		if (selectable) {

			validSelection = true;

			//the group is checked only when all of its trips are selected
			for (Trip trip : group.getTrips()) {
				if (!trip.selected) {
					validSelection = false;
					break;
				}
			}
		}

		h.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		h.checkBox.setChecked(validSelection);
		// The gap below the title is shown only while the group is collapsed.
		h.space.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

		return convertView;
	}

	/**
	 * Calendar numbers Sunday as 1, while the resources number Monday as 1, so Sunday maps to
	 * weekday_7. The Calendar uses the default time zone.
	 */
	private int getWeekdayStringRes(Date date) {
		int stringId = 0;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		switch(cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY: stringId = R.string.journeys_weekday_7; break;
			case Calendar.MONDAY: stringId = R.string.journeys_weekday_1; break;
			case Calendar.TUESDAY: stringId = R.string.journeys_weekday_2; break;
			case Calendar.WEDNESDAY: stringId = R.string.journeys_weekday_3; break;
			case Calendar.THURSDAY: stringId = R.string.journeys_weekday_4; break;
			case Calendar.FRIDAY: stringId = R.string.journeys_weekday_5; break;
			case Calendar.SATURDAY: stringId = R.string.journeys_weekday_6; break;
		}
		
		return stringId;
	}
	
	/**
	 * Calendar.MONTH is zero-based, so JANUARY (0) maps to month_1 and DECEMBER (11) maps to
	 * month_12.
	 */
	private int getMonthStringRes(Date date) {
		int stringId = 0;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		switch(cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY: stringId = R.string.journeys_month_1; break;
			case Calendar.FEBRUARY: stringId = R.string.journeys_month_2; break;
			case Calendar.MARCH: stringId = R.string.journeys_month_3; break;
			case Calendar.APRIL: stringId = R.string.journeys_month_4; break;
			case Calendar.MAY: stringId = R.string.journeys_month_5; break;
			case Calendar.JUNE: stringId = R.string.journeys_month_6; break;
			case Calendar.JULY: stringId = R.string.journeys_month_7; break;
			case Calendar.AUGUST: stringId = R.string.journeys_month_8; break;
			case Calendar.SEPTEMBER: stringId = R.string.journeys_month_9; break;
			case Calendar.OCTOBER: stringId = R.string.journeys_month_10; break;
			case Calendar.NOVEMBER: stringId = R.string.journeys_month_11; break;
			case Calendar.DECEMBER: stringId = R.string.journeys_month_12; break;
		}
		
		return stringId;
	}

	// Inner items, days (depending on time)
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		TripGroup group = getTripGroup(groupPosition);
		// Returns a Trip for groups in the last week and a TripDay otherwise; callers cast the
		// result using the same test.
		return (group.isInLastWeek() ?  group.getTrips().get(childPosition)	 : group.getDays().get(childPosition));
	}

	// Don't care
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its id matches the row kind needed. Otherwise null
		// is passed so a fresh view of the right kind is inflated, because the list may hand back
		// a trip row where a day row is needed, or the reverse.
		return getTripGroup(groupPosition).isInLastWeek() ? 
			getTripChildView(groupPosition, childPosition, isLastChild, 
			(convertView == null || convertView.getId() == R.id.journey_group_row) ? convertView : null, parent) : 
			getDayChildView(groupPosition, childPosition, isLastChild, 
			(convertView == null || convertView.getId() == R.id.journey_group_day_row) ? convertView : null, parent);
	}
	
	private View getTripChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		
		Trip trip = (Trip) getChild(groupPosition, childPosition);
		convertView = getTripRowView(trip, convertView, parent);
		
		TripHolder h = (TripHolder) convertView.getTag();
		// The last child hides its divider and shows the bottom space instead.
		h.divider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
		h.space.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

	private View getDayChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// DAY ROW
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.journey_group_day_row, parent, false);
			
			DayHolder h = new DayHolder();
			h.header = (LinearLayout) convertView.findViewById(R.id.journey_group_day_header);
			h.title = (TextView) convertView.findViewById(R.id.journey_day_header);
			h.checkBox = (CheckBox) convertView.findViewById(R.id.journey_check);
			h.tripContainer = (LinearLayout) convertView.findViewById(R.id.journey_group_day_trips);
			h.divider = convertView.findViewById(R.id.journey_group_day_divider);
			h.space = (Space) convertView.findViewById(R.id.journey_group_day_space);

			convertView.setTag(h);
			// Attached once when the row is inflated. The listener finds the DayHolder through the
			// header's parent, so the header must be a direct child of the row root that carries
			// the tag.
			h.header.setOnClickListener(dayHeaderClickListener);
		}

		DayHolder h = (DayHolder) convertView.getTag();
		h.day = (TripDay) getChild(groupPosition, childPosition);

		//set date header background colour
		h.header.setBackgroundResource(R.color.journey_title_bg);

		// this will return a locale-sensitive string of the weekday name
		String weekday = this.contextRef.get().getString(this.getWeekdayStringRes(h.day.getDate()));
		
		// this will return a localesensitive string of the day number
		String day = DateFormat.format("dd", h.day.getDate()).toString();
		
		// this will return a locale-sensitive string of the month name
		String month = this.contextRef.get().getString(this.getMonthStringRes(h.day.getDate()));
		 
		setDateTitle(h.title, 
					 Character.toUpperCase(weekday.charAt(0)) + weekday.substring(1), 
					 day, 
					 Character.toUpperCase(month.charAt(0)) + month.substring(1));

		//create trip rows
		int numChildren = h.tripContainer.getChildCount();

		//remove child views if current group won't require them
		if (h.day.getTrips().size() < numChildren) {
			h.tripContainer.removeViews(h.day.getTrips().size(), numChildren - h.day.getTrips().size());
		}
		
		// Starts true and turns false at the first unselected trip, so a day with no trips shows
		// as ticked. The value is applied whether or not the adapter is selectable.
		boolean dayCheck = true;
		for (int i = 0, length = h.day.getTrips().size(); i < length; i++) {
			
			//get trip for row
			Trip trip = h.day.getTrips().get(i);

			View tripView = h.tripContainer.getChildAt(i);

			//update child view
			View rowView = getTripRowView(trip, tripView, h.tripContainer);

			//re add child view if it no longer exists
			if (tripView != null) {
				// A reused row was already rebound by getTripRowView; invalidate only requests a
				// redraw.
				rowView.invalidate();
			} 
			else {
				//row padding dimension (currently not applied)
				int padding = (int) this.contextRef.get().getResources().getDimension(R.dimen.journey_row_padding);

				TripHolder h1 = (TripHolder) rowView.getTag();

				//set background of each row as the parent must be transparent
				h1.content.setBackgroundResource(R.color.journey_bg);

				// Divider visibility is set only when a row is first added, so a reused row keeps
				// the visibility it was given then.
				h1.divider.setVisibility((i < length - 1) ? View.VISIBLE : View.GONE);
				
				h1.content.setBackgroundDrawable(null);
				
				h.tripContainer.addView(rowView);
			}

			if (!trip.selected) {
				dayCheck = false;
			}
		}

		h.checkBox.setChecked(dayCheck);
		h.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		// Day rows always hide their divider and show the bottom space, whatever their position.
		h.divider.setVisibility(View.GONE);
		h.space.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * A single instance serves every trip row. In selectable mode it reports the opposite of the
	 * checkbox's current state and leaves the checkbox itself unchanged, so the listener must
	 * update Trip.selected and rebind for the tick to change.
	 */
	private View.OnClickListener tripClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {

				TripHolder holder = (TripHolder) v.getTag();

				if (selectable) {
					listener.onTripSelectionChanged(holder.trip, !holder.checkBox.isChecked());
				} 
				else {
					listener.onTripClicked(holder.trip);
				}
			}
		}
	};

	/**
	 * Updates the trip data in the passed view or creates a new one if null
	 * 
	 * @param trip the trip for this row
	 *  
	 * @return the row view for the trip
	 */
	private View getTripRowView(Trip trip, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The click listener is attached only at inflation; later binds only refresh the
			// holder's fields.
			convertView = inflater.inflate(R.layout.journey_group_row, parent, false);

			TripHolder h = new TripHolder();

			h.content = (LinearLayout) convertView.findViewById(R.id.journey_group_row_content);
			h.times = (TextView) convertView.findViewById(R.id.journey_times);
			h.length = (MetricView) convertView.findViewById(R.id.journey_length);
			h.checkBox = (CheckBox) convertView.findViewById(R.id.journey_check);
			h.divider = convertView.findViewById(R.id.journey_divider);
			h.space = (Space) convertView.findViewById(R.id.journey_space);

			convertView.setTag(h);
			convertView.setOnClickListener(tripClickListener);
		}

		TripHolder h = (TripHolder) convertView.getTag();
		h.trip = trip;
		h.checkBox.setChecked(trip.selected);
		h.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);

		Date startTime = trip.getStartTime();
		Date endTime = trip.getEndTime();
		// Both times are passed to the journey_row_time format string; if either is null, the row
		// shows the not-available text.
		if (startTime != null && endTime != null) {
			h.times.setText(this.contextRef.get().getString(R.string.journey_row_time, startTime, endTime));
		} 
		else {
			h.times.setText(this.contextRef.get().getString(R.string.not_available));
		}
		h.length.setValue(trip.getDistanceInKm());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		TripGroup group = getTripGroup(groupPosition);

		// Must agree with getChild: trips are counted for groups in the last week, days otherwise.
		return (group.isInLastWeek() ? group.getTrips().size() : group.getDays().size());
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never list-selectable, so clicks on them come only from the listeners
		// attached to rows and headers.
		return false;
	}

	/**
	 * Does not refresh the list, so callers need notifyDataSetChanged to show or hide the
	 * checkboxes.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	private View.OnClickListener dayHeaderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectable && listener != null) {
				// The header's parent is the day row root, whose tag holds the DayHolder.
				DayHolder holder = (DayHolder) ((View) v.getParent()).getTag();
				listener.onDaySelectionChanged(holder.day, !holder.checkBox.isChecked());
			}
		}
	};

	@Override
	public void notifyDataSetChanged() {		
		super.notifyDataSetChanged();
	}
	
	//sets the date on the view and formats the text style for the supplied string parts
	private void setDateTitle(TextView view, String weekday, String day, String month) {
		// Example with English: weekday "monday", day "03" and month "June" give "Monday "
		// followed by the formatted "03rd" and "June", trimmed. The spans then set characters 0 to
		// 6 at textSize and the rest, including the space, at smallTextSize, because the boundary
		// is weekday.length().
		String displayText = Character.toUpperCase(weekday.charAt(0)) + weekday.substring(1) + " " + this.contextRef.get().getString(R.string.journey_date_sub_title_date_format, day + this.getDaySuffix(day), month).trim();
		SpannableString spannable = new SpannableString(displayText);
		spannable.setSpan(new AbsoluteSizeSpan(this.textSize), 
						  0, 
						  weekday.length(),
						  0);
		spannable.setSpan(new AbsoluteSizeSpan(this.smallTextSize), 
						  weekday.length(), 
						  displayText.length(),
						  0);
		
		view.setText(spannable);
	}
	
	//returns the suffix to be appeneded to the date number supplied relative to the current language
	private String getDaySuffix(String dayNumber) {
		
		String suffix = "";
		
		//the day number will always be straight away translated from an integer and never have any decimal places, therefore we can safely perform a straight ParseInt on the value
		int number = Integer.parseInt(dayNumber);
		// Only the language part of the default locale is checked, so every English region gets
		// ordinal suffixes.
		String language = Locale.getDefault().getLanguage();
		
		//handle English
		if (language.equals("en")) {
			suffix = this.getEnglishOrdinalSuffix(number);
		}
		
		//handle Japanese and Chinese
		else if (Arrays.asList(this.cjkLanguages).contains(language)) {
			suffix = "日";
		}
		
		//handle Korean
		else if (Arrays.asList(this.koreanLanguages).contains(language)) {
			suffix = "일";
		}
		
		//handle languages using the dot suffix
		else if (Arrays.asList(this.dotSuffixLanguages).contains(language)) {
			suffix = ".";
		}

		// Any language not listed gets an empty suffix, leaving the bare day number.
		return suffix;
	}
	
	//returns the ordinal suffix for English
	private String getEnglishOrdinalSuffix(int dayNumber) {
		
		String suffix = "";
		
		// Example: 12 gives tens 1, so "th"; 22 gives ones 2, so "nd"; 31 gives ones 1, so "st".
		// The division is already integer division, so Math.floor changes nothing.
		int ones = dayNumber % 10;
		int tens = (int) Math.floor(dayNumber / 10);
		
		// Days 10 to 19 all take "th", which covers 11, 12 and 13 before the ones digit is
		// checked.
		if (tens == 1) {
			suffix = "th";
		}
		else {
			switch (ones) {
				case 1:
					suffix = "st";
					break;
				case 2:
					suffix = "nd";
					break;
				case 3:
					suffix = "rd";
					break;
				default:
					suffix = "th";
					break;
			}
		}

		return suffix;
	}
}
