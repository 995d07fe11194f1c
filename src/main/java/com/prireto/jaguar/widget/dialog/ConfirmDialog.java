/*
 * Provides a confirmation panel that sits inside a layout. show fills the title, description and
 * button labels from resource ids, stores a listener and makes the container visible. Either
 * button hides the container again before telling the listener which button was pressed. The
 * showing flag follows these same steps, so isShowing answers without inspecting views.
 */
package com.prireto.jaguar.widget.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

/*
 * Custom view implementing a confirm dialog that can be shown over other content.
 */
public class ConfirmDialog extends LinearLayout {


    private View container;
    private TextView title, description, okButton, cancelButton;
    private ConfirmListener listener;

    /**
     * Set only by show and cleared only by the two buttons; it does not follow visibility changes
     * made to the container any other way.
     */
    private boolean showing;

    public ConfirmDialog(Context context) {
        this(context, null);
    }

    public ConfirmDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in initViews, so the child views exist as soon as the object is
     * built.
     */
    public ConfirmDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    @TargetApi(21)
    public ConfirmDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    private void initViews(final Context context) {
        // Inflates with this view as root, so the panel's views become children of this layout and
        // the findViewById calls below find them.
        inflate(context, R.layout.confirmation_panel, this);

        container = findViewById(R.id.container);
        title = (TextView) findViewById(R.id.confirmation_title);
        description = (TextView) findViewById(R.id.confirmation_description);
        okButton = (TextView) findViewById(R.id.confirmation_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the listener runs, so a listener that calls show
                // again leaves the new panel visible.
                showing = false;
                container.setVisibility(GONE);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancelButton = (TextView) findViewById(R.id.confirmation_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showing = false;
                container.setVisibility(GONE);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        showing = false;
    }

    public void show(int titleResource, int descriptionResource, int okButtonText, int cancelButtonText,
                     @NonNull ConfirmListener listener) {
        showing = true;
        title.setText(titleResource);
        description.setText(descriptionResource);
        okButton.setText(okButtonText);
        cancelButton.setText(cancelButtonText);

        // Replaces any earlier listener, so only the listener from the latest show call receives
        // the next button press.
        this.listener = listener;

        container.setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return showing;
    }

    public static class ConfirmDialogHolder {
        private final ConfirmDialog dialog;

        public ConfirmDialogHolder(ConfirmDialog dialog) {
            this.dialog = dialog;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }


}
