/*
 * Implements a note panel that slides down from under the header. It shows a title, a message, an
 * OK button, an optional cancel button and an optional do-not-remind checkbox. Callers use
 * showNote for a plain message, configureNote, configureNoteWithCancel or showIfAllowed for a
 * preset note chosen by an IPreferences.NotePanelDoNotRemindMe key, and showUpdatePrompt for an
 * app update prompt. The shown flag keeps a visible panel from replaying its slide-in animation.
 * hide clears the OK and cancel listeners, so every display has to install its actions again. The
 * preset paths read and write the do-not-remind state through the IPreferences object, which must
 * be set before showWithReminder or the OK handler runs.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;

public class NotePanel extends LinearLayout {

    /**
     * Source of the do-not-remind settings. It is set by setPreferences, showIfAllowed or
     * configureNoteWithCancel, and showWithReminder and the OK handler dereference it without a
     * null check.
     */
    private IPreferences preferences;

    TextView titleView;
    Button cancelButton;
    Button okButton;
    CheckBox doNotRemindBox;

    /**
     * True while the panel is displayed by one of the show paths. hide and configureNoteWithCancel
     * clear it, and the show paths check it so the slide-in runs once per display.
     */
    private boolean shown = false;

    private ScrollView scrollView;
    /**
     * Display height in pixels, read once in initViews and used by onMeasure to cap the scroll
     * area.
     */
    private int screenHeight;

    public NotePanel(Context context) {
        super(context);
        initViews();
    }

    public NotePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NotePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Shared by the cancel handler, so any cancel press also hides the panel.
     */
    private OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    /**
     * getHeight returns the height from the previous layout, so it is 0 on the first measure and
     * the cap only applies once the panel has been laid out tall enough. Example: a 1920 px
     * screen, a 100 px header, 1000 px available and a previous height of 850 px gives 850 + 200
     * >= 1000, so the scroll view gets 1920 / 2 - 100 = 860 px. The params change before
     * super.onMeasure, so this same pass already uses the new height.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        // Caps the scroll area when the panel would not fit below the header.
        int margin = (int) getResources().getDimension(R.dimen.header_height);
        if (this.getHeight() + margin * 2 >= android.view.View.MeasureSpec.getSize(heightSpec)) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.height = screenHeight / 2 - margin;
            scrollView.setLayoutParams(params);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Inflates the note layout into this view and caches the title, buttons, checkbox and scroll
     * view. The screen height read here is not refreshed afterwards.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.note_panel, this, true);

        titleView = (TextView) this.findViewById(R.id.title);

        cancelButton = (Button) this.findViewById(R.id.note_panel_cancle_button);

        okButton = (Button) this.findViewById(R.id.note_panel_ok_button);

        doNotRemindBox = (CheckBox) this.findViewById(R.id.note_check_box);

        scrollView = (ScrollView) this.findViewById(R.id.note_panel_scroll);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
    }

    /**
     * Shows the panel unless the note for maskKey is muted. A note counts as muted only when
     * isDoNotRemindeMe(maskKey) and isShowDoNotRemindMe are both true. The checkbox is visible
     * only when isShowDoNotRemindMe is true. Otherwise it is unchecked and removed, so the OK
     * handler cannot store a mute.
     */
    public void showWithReminder(IPreferences.NotePanelDoNotRemindMe maskKey) {
        CheckBox box = (CheckBox) this.findViewById(R.id.note_check_box);
        if (this.preferences.isShowDoNotRemindMe()) {
            box.setVisibility(VISIBLE);
        } else {
            box.setChecked(false);
            box.setVisibility(GONE);
        }
        if (!(this.preferences.isDoNotRemindeMe(maskKey) && this.preferences.isShowDoNotRemindMe()) && !shown) {
            // Places the panel's top one panel height above the header's bottom edge, then
            // animates it down by its height over 350 ms, so it comes to rest at y =
            // header_height. Example: a 100 px header and a 400 px panel start at y = -300 and end
            // at y = 100.
            setY(getResources().getDimension(R.dimen.header_height) - getHeight());
            animate().yBy(getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
            setVisibility(View.VISIBLE);
            shown = true;
        }
    }

    /**
     * Shows the panel without the do-not-remind option. The checkbox is unchecked and removed
     * before the same slide-in that showWithReminder uses.
     */
    public void show() {
        CheckBox box = (CheckBox) this.findViewById(R.id.note_check_box);
        box.setChecked(false);
        box.setVisibility(GONE);
        if (!shown) {
            setY(getResources().getDimension(R.dimen.header_height) - getHeight());
            animate().yBy(getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
            setVisibility(View.VISIBLE);
            shown = true;
        }
    }

    /**
     * Because both button listeners are cleared here, a later display needs setOkAction and
     * setCancelButtonWithListener (or showUpdatePrompt) again. Until then, pressing the buttons
     * does nothing.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
        shown = false;
        View ok = this.findViewById(R.id.note_panel_ok_button);
        TextView cancel = (TextView) this.findViewById(R.id.note_panel_cancle_button);
        ok.setOnClickListener(null);
        cancel.setOnClickListener(null);

    }

    public void setPreferences(IPreferences preferences) {
        this.preferences = preferences;
    }

    public void setMessage(int resId) {
        TextView text = (TextView) this.findViewById(R.id.note_description);
        text.setText(resId);
    }

    public void setMessage(String message) {
        TextView text = (TextView) this.findViewById(R.id.note_description);
        text.setText(message);
    }

    /**
     * Delegates with no caller listener, so pressing cancel only hides the panel.
     */
    public void setCancelButton(boolean visible, int resString) {
        setCancelButtonWithListener(visible, resString, null);
    }

    /**
     * Installs a cancel handler that runs the caller's listener first and then hides the panel.
     * The label is set only when visible is true, so a caller that hides the button may pass any
     * resString, such as the 0 that showNote passes.
     */
    public void setCancelButtonWithListener(boolean visible, int resString, @Nullable final OnClickListener listener) {
        TextView text = (TextView) this.findViewById(R.id.note_panel_cancle_button);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(view);

                if (dismissListener != null)
                    dismissListener.onClick(view);
            }
        });
        if (visible) {
            text.setText(resString);
        }

        text.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The handler hides the panel first, which clears both listeners. It then runs the caller's
     * listener, stores a mute for keyNumber if the checkbox is ticked, and unticks the box for the
     * next display. showNote passes a null key, but show has already unchecked and removed the
     * box, so no mute is stored.
     */
    public void setOkAction(final OnClickListener listener, final IPreferences.NotePanelDoNotRemindMe keyNumber) {
        View ok = this.findViewById(R.id.note_panel_ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                if (listener != null) {
                    listener.onClick(view);
                }
                CheckBox box = (CheckBox) NotePanel.this.findViewById(R.id.note_check_box);
                if (box.isChecked()) {
                    preferences.setNotePanelDontRemindMeAgain(keyNumber);
                }
                box.setChecked(false);
            }
        });
    }

    /**
     * Displays a plain message with no cancel button and an OK button that only hides the panel. A
     * null title falls back to the default heading.
     */
    public void showNote(String title, String message) {
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.note_panel_title_please_note);
        }
        okButton.setText(R.string.ok);
        setMessage(message);
        setCancelButton(false, 0);
        setOkAction(null, null);
        show();
    }

    /**
     * If the note for maskKey is muted, calls alternative at once with a null view and shows
     * nothing, so alternative must accept a null view. Otherwise it configures and shows the note,
     * and configureNote repeats the same check.
     */
    public void showIfAllowed(IPreferences.NotePanelDoNotRemindMe maskKey, IPreferences preferences, OnClickListener alternative) {
        setPreferences(preferences);
        if (preferences.isDoNotRemindeMe(maskKey) && this.preferences.isShowDoNotRemindMe()) {
            alternative.onClick(null);
        } else {
            configureNote(maskKey, preferences, alternative);
        }
    }

    public NotePanel configureNote(IPreferences.NotePanelDoNotRemindMe maskKey, IPreferences preferences, OnClickListener alternative) {
        return configureNoteWithCancel(maskKey, preferences, alternative, null);
    }

    /**
     * Fills in the title, message and cancel label for maskKey. Unless the note is muted, it shows
     * the panel with alternative as the OK action and with cancelActivity running before a cancel
     * press hides the panel. Resetting shown to false first makes showWithReminder replay the
     * slide-in even if the panel is already visible. Returns this for chaining.
     */
    public NotePanel configureNoteWithCancel(IPreferences.NotePanelDoNotRemindMe maskKey, IPreferences preferences, OnClickListener alternative, OnClickListener cancelActivity) {
        shown = false;
        titleView.setText(R.string.note_panel_title_please_note);
        cancelButton.setText(R.string.appVersionUpdate_button_updateNow);
        boolean cancelButtonVisible = false;
        int cancelButtonRes;
        int resourceString;
        okButton.setText(R.string.ok);
        switch (maskKey) {
            case HBLF:
                cancelButtonRes = R.string.note_panel_cancel_hblf;
                resourceString = R.string.note_panel_description_hblf;
                break;
            case RDL:
                cancelButtonRes = R.string.note_panel_cancel_rdl;
                resourceString = R.string.note_panel_description_rdl;
                break;
            case RDU:
                cancelButtonRes = R.string.note_panel_cancel_rdu;
                resourceString = R.string.note_panel_description_rdu;
                break;
            case REON:
                cancelButtonRes = R.string.note_panel_cancle_reon;
                resourceString = R.string.note_panel_description_reon;
                break;
            case RHON:
                cancelButtonRes = R.string.note_panel_cancel_rhon;
                resourceString = R.string.note_panel_description_rhon;
                break;
            case RISM:
                cancelButtonRes = R.string.note_panel_cancel_rhon;
                resourceString = R.string.note_panel_description_rism;
                break;
            case LOGIN:
                // -1 marks a note without a cancel button; LOGIN and unlisted keys use it.
                cancelButtonRes = -1;
                resourceString = R.string.note_panel_description_login;
                break;
            case RENEW:
                titleView.setText(R.string.subscription_expiry_title);
                cancelButtonRes = R.string.note_panel_cancle_reon;
                resourceString = R.string.subscription_expiring_message;
                break;
            default:
                cancelButtonRes = -1;
                resourceString = 0;
        }

        setPreferences(preferences);
        // A muted note skips the panel and runs alternative with a null view, as an OK press would
        // have done.
        if (preferences.isDoNotRemindeMe(maskKey) && this.preferences.isShowDoNotRemindMe()) {
            alternative.onClick(null);
        } else {
            setOkAction(alternative, maskKey);
            // cancelButtonVisible is false here, so the cancel button shows exactly when a label
            // was chosen above. For example, HBLF shows it and LOGIN hides it.
            setCancelButtonWithListener(cancelButtonRes != -1 ? true : cancelButtonVisible, cancelButtonRes, cancelActivity);
            setMessage(resourceString);
            showWithReminder(maskKey);
        }
        return this;
    }

    /**
     * Shows an app update prompt that ignores the do-not-remind settings. The checkbox is made
     * invisible but keeps its space. The cancel button opens the update address from resources
     * with an ACTION_VIEW intent. The OK button records the remind-me-later event and calls
     * setLastRemindedToUpdateApp on the given preferences. Both buttons hide the panel. Unlike
     * configureNoteWithCancel, this does not reset shown, so an already visible panel is
     * relabelled without animation.
     */
    public void showUpdatePrompt(final JLRAnalytics analytics, final IPreferences preferences) {
        doNotRemindBox.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.appVersionUpdate_title);
        setMessage(R.string.appVersionUpdate_description);
        cancelButton.setText(R.string.appVersionUpdate_button_updateNow);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.appVersionUpdate_url, "examplebrand"))));
                hide();
            }
        });
        okButton.setText(R.string.appVersionUpdate_button_remindMeLater);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.trackEvent(JLRAnalytics.EventName.REMIND_ME_LATER);
                preferences.setLastRemindedToUpdateApp();
                hide();
            }
        });
        if (!this.shown) {
            setY(getResources().getDimension(R.dimen.header_height) - getHeight());
            animate().yBy(getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
            setVisibility(View.VISIBLE);
            this.shown = true;
        }
    }
}
