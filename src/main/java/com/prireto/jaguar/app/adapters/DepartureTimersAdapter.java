/*
 * Drives a RecyclerView of departure timers followed by one footer row with an add button. Each
 * timer row shows the departure time, a schedule label, charge and preconditioning icons, an
 * on/off switch and a selection checkbox whose visibility depends on the list mode. Checkbox
 * states live in a position-to-Boolean map passed in by the caller and updated by the checked
 * listener. Clicks on rows, switches, reply icons and the add button go to a TimerActionListener,
 * which finds the row by the position stored in each view's tag.
 */
package com.prireto.jaguar.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.views.DepartureTimersActivity;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.view.ChargeElementButton;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class DepartureTimersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer rows use this type; timer rows keep the base class default of 0.
     */
    private static final int VIEW_TYPE_FOOTER = 1;
    private final TimerActionListener listener;
    /**
     * Checkbox selection per adapter position, held in the caller's map instance; keys are row
     * indexes, not timers.
     */
    private HashMap<Integer, Boolean> switchStates;
    private boolean expanded;
    /**
     * When true, both action icons are hidden whatever the timer type; the change applies only to
     * rows bound afterwards because no refresh is triggered.
     */
    private boolean hideActions;
    private List<DepartureTimers.DepartureTimer> timers;
    private String title;
    private Pair<EventTime, EventTime> timeRange;
    /**
     * NORMAL_MODE shows the status switch; any other mode shows the selection checkbox instead,
     * and DELETE_MODE also hides the footer's add button.
     */
    private DepartureTimersActivity.ListMode mode = DepartureTimersActivity.ListMode.NORMAL_MODE;

    public DepartureTimersAdapter(final String title, final Pair<EventTime, EventTime> timeRange, final List<DepartureTimers.DepartureTimer> timers,
                                  HashMap<Integer, Boolean> switchStates, TimerActionListener listener) {
        this.timers = timers;
        this.listener = listener;
        this.switchStates = switchStates;
        this.title = title;
        this.timeRange = timeRange;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public void setHideActions(final boolean hideActions) {
        this.hideActions = hideActions;
    }

    public void setData(final List<DepartureTimers.DepartureTimer> timers, final HashMap<Integer, Boolean> switchStates, final String title, final Pair<EventTime, EventTime> timeRange) {
        this.timers = timers;
        this.switchStates = switchStates;
        this.title = title;
        this.timeRange = timeRange;
        notifyDataSetChanged();
    }

    /**
     * Existing rows keep their look until they are rebound, since no refresh is triggered here.
     */
    public void setMode(final DepartureTimersActivity.ListMode mode) {
        this.mode = mode;
    }

    public void setHeader(final String title, final Pair<EventTime, EventTime> timeRange) {
        this.title = title;
        this.timeRange = timeRange;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        final TimerHolder holder;
        if (viewType == VIEW_TYPE_FOOTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_footer, parent, false);
            holder = new FooterHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_list_item, parent, false);
            holder = new TimerItemHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        // Any exception while binding is caught and printed, so the row is left partly bound
        // instead of stopping the list.
        try {
            if (vh instanceof TimerItemHolder) {
                final DepartureTimers.DepartureTimer timer = timers.get(position);
                final TimerItemHolder holder = (TimerItemHolder) vh;
                // Views are recycled, so this tag and the later ones must be reset on every bind,
                // or clicks would resolve to the row's previous timer.
                holder.itemView.setTag(position);
                final Context context = holder.timeView.getContext();
                // Both fields are zero-padded to two digits; for example hour 7 and minute 5 give
                // "07:05".
                holder.timeView.setText(String.format("%02d:%02d", timer.departureTime.hour, timer.departureTime.minute));
                // On only when the type key is not OFF and the type's boolean value is true;
                // CHARGEONLY with value false shows off. The same test enables the time and
                // schedule text below.
                holder.statusSwitch.setChecked(!DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF.equals(timer.timerType.key) && timer.timerType.value);
                if (hideActions) {
                    holder.conditioningIcon.setVisibility(View.GONE);
                    holder.chargeIcon.setVisibility(View.GONE);
                } else {
                    switch (timer.timerType.key) {
                        case OFF:
                            holder.conditioningIcon.setVisibility(View.GONE);
                            holder.chargeIcon.setVisibility(View.GONE);
                            break;
                        case CHARGEONLY:
                            holder.conditioningIcon.setVisibility(View.GONE);
                            holder.chargeIcon.setVisibility(View.VISIBLE);
                            break;
                        case PRECONDITIONONLY:
                            holder.conditioningIcon.setVisibility(View.VISIBLE);
                            holder.chargeIcon.setVisibility(View.GONE);
                            break;
                        case BOTHCHARGEANDPRECONDITION:
                            holder.conditioningIcon.setVisibility(View.VISIBLE);
                            holder.chargeIcon.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // A repeating schedule takes priority over a single date; if neither is set, the
                // recycled view keeps its previous text.
                if (timer.timerTarget.repeatSchedule != null) {
                    holder.scheduleView.setText(DateUtils2.scheduleLabel(timer.timerTarget.repeatSchedule, context));
                } else if (timer.timerTarget.singleDay != null) {
                    holder.scheduleView.setText(DateUtils2.departureDateLabel(timer.timerTarget.singleDay, context));
                }

                // Both branches hide the progress bar; the in-progress and failed checks below can
                // still override these visibilities.
                if (mode == DepartureTimersActivity.ListMode.NORMAL_MODE) {
                    holder.radioButton.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusSwitch.setVisibility(View.VISIBLE);
                } else {
                    holder.radioButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusSwitch.setVisibility(View.INVISIBLE);
                }

                // A pending timer shows the spinner in place of the switch.
                if (timer.inProgress()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusSwitch.setVisibility(View.INVISIBLE);
                }

                holder.replyIcon.setTag(position);
                holder.statusSwitch.setTag(position);


                // The failed state wins over in-progress: the spinner and switch are hidden and
                // the reply icon appears, and its click passes the timer to onReplyClicked.
                if (timer.isFailed()) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusSwitch.setVisibility(View.INVISIBLE);
                    holder.replyIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.replyIcon.setVisibility(View.INVISIBLE);
                }

                // The listener is removed before setChecked, so restoring a recycled row's state
                // neither writes to switchStates nor calls onCheckChanged.
                holder.radioButton.setOnCheckedChangeListener(null);
                // A missing entry and a false entry both leave the box unchecked.
                final Boolean isOn = switchStates.get(position);
                if (Boolean.TRUE.equals(isOn)) {
                    holder.radioButton.setChecked(isOn);
                } else {
                    holder.radioButton.setChecked(false);
                }
                holder.radioButton.setTag(position);
                holder.radioButton.setOnCheckedChangeListener(checkedListener);

                holder.bindPosition(position);

                // Null unless the timer has a single-day target; used only for the overdue colour
                // check.
                final DateTime time = toDateTime(timer);
                holder.scheduleView.setEnabled(!DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF.equals(timer.timerType.key) && timer.timerType.value);
                holder.statusSwitch.setEnabled(true);
                holder.timeView.setEnabled(!DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF.equals(timer.timerType.key) && timer.timerType.value);
                holder.chargeIcon.setImageResource(R.drawable.timer_charge_yes);

                // A one-off timer whose date and time have passed, for example yesterday at 08:00,
                // is shown in red. Other rows get the normal colour state list again, which a
                // recycled row that was red needs.
                if (timer.timerTarget.singleDay != null && time != null && time.isBeforeNow()) {
                    holder.scheduleView.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                } else {
                    holder.scheduleView.setTextColor(context.getResources().getColorStateList(R.color.charge_button_title_text_color_sel));
                }

            } else if (vh instanceof FooterHolder) {
                final FooterHolder holder = (FooterHolder) vh;
                // The add button is hidden only in DELETE_MODE.
                if (mode == DepartureTimersActivity.ListMode.DELETE_MODE) {
                    holder.addButton.setVisibility(View.GONE);
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getTitle() {
        return title;
    }


    /**
     * Stores the new state for the tagged position in the shared map before notifying, so the map
     * is already current when onCheckChanged runs.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            final int position = (int) buttonView.getTag();
            switchStates.put(position, isChecked);
            listener.onCheckChanged(position, isChecked);
        }
    };

    /**
     * Builds the departure moment in the default time zone from the single-day date and the
     * departure hour and minute; returns null when there is no single-day target.
     */
    private DateTime toDateTime(final DepartureTimers.DepartureTimer timer) {
        return timer.timerTarget != null && timer.timerTarget.singleDay != null ?
                new DateTime(timer.timerTarget.singleDay.year, timer.timerTarget.singleDay.month, timer.timerTarget.singleDay.day, timer.departureTime.hour, timer.departureTime.minute) : null;
    }

    @Override
    public int getItemCount() {
        // Null timers give no rows. An empty list still gives one row, so the footer with the add
        // button appears. Otherwise there is one row per timer plus the footer, so 3 timers give 4
        // rows with the footer at position 3.
        return timers == null ? 0 : timers.size() == 0 ? 1 : timers.size() + 1; //+1 for footer view
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index timers.size(), right after the last timer, which is position 0
        // when there are no timers.
        return position == timers.size() ? VIEW_TYPE_FOOTER : super.getItemViewType(position);
    }

    public interface TimerActionListener {
        void onItemClicked(DepartureTimers.DepartureTimer timer);

        void onAddClicked();

        /**
         * Returning false rejects the toggle, and the switch click handler then flips the switch
         * back.
         */
        boolean onStatusToggled(DepartureTimers.DepartureTimer timer, boolean selected);

        void onReplyClicked(DepartureTimers.DepartureTimer timer);

        void onCheckChanged(int position, boolean selected);
    }

    public class TimerHolder extends RecyclerView.ViewHolder {


        public TimerHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called after each timer row is bound; it does nothing here.
         */
        public void bindPosition(final int position) {

        }
    }

    public class TimerItemHolder extends TimerHolder {
        private final TextView timeView;
        private final TextView scheduleView;
        private final ImageView conditioningIcon;
        private final ImageView chargeIcon;
        private final ImageView replyIcon;
        private final SwitchCompat statusSwitch;
        private final ProgressBar progressBar;
        private final CheckBox radioButton;

        public TimerItemHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            scheduleView = (TextView) itemView.findViewById(R.id.schedule);
            conditioningIcon = (ImageView) itemView.findViewById(R.id.conditioning);
            chargeIcon = (ImageView) itemView.findViewById(R.id.charge);
            replyIcon = (ImageView) itemView.findViewById(R.id.sw_reply);
            replyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DepartureTimers.DepartureTimer timer = timers.get((Integer) v.getTag());
                    listener.onReplyClicked(timer);
                }
            });
            statusSwitch = (SwitchCompat) itemView.findViewById(R.id.status);
            statusSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DepartureTimers.DepartureTimer timer = timers.get((Integer) v.getTag());
                    // The switch has already changed state when the click arrives, so its current
                    // state is the requested one, and it is reverted if the listener refuses.
                    if (!listener.onStatusToggled(timer, statusSwitch.isChecked())) {
                        statusSwitch.setChecked(!statusSwitch.isChecked());
                    }
                }
            });
            progressBar = (ProgressBar) itemView.findViewById(R.id.sw_progress);
            radioButton = (CheckBox) itemView.findViewById(R.id.sw_radio);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DepartureTimers.DepartureTimer timer = timers.get((Integer) v.getTag());
                    listener.onItemClicked(timer);
                }
            });
        }


    }

    public class FooterHolder extends TimerHolder {
        private final ChargeElementButton addButton;

        public FooterHolder(View itemView) {
            super(itemView);
            addButton = (ChargeElementButton) itemView.findViewById(R.id.button_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer carries no position tag because the add action needs no timer.
                    listener.onAddClicked();
                }
            });
        }

    }
}
