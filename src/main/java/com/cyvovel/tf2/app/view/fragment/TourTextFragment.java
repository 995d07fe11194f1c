/*
 * Renders a tour page made of a feature fragment plus a collapsible text panel. onViewCreated
 * picks the inner fragment from the fragmentKey argument and adds it through the child fragment
 * manager once. It also fills the header, a summary with a read-more link and a hidden detailed
 * text from string resource ids in the arguments. Tapping the summary runs expand, which shows the
 * detailed text and overlay and grows the container to the text's height plus a margin; tapping
 * the overlay or close button runs collapse back to a fixed height. Both notify an optional
 * TourTextCallback.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.DisplayUtils;
import com.prireto.jaguar.widget.view.LayoutHelper;
import com.prireto.jaguar.widget.view.ResizeTextView;

public class TourTextFragment extends Fragment implements View.OnClickListener {

    /**
     * textHeaderKey, summaryKey and detailedKey hold string resource ids read with getInt, while
     * titleKey holds a plain String that TourPagerFragment reads.
     */
    public static final String textHeaderKey = "text_header";
    public static final String summaryKey = "summary";
    public static final String detailedKey = "detailed";
    public static final String titleKey = "title";

    private RelativeLayout textContainer;
    private ResizeTextView summaryText;
    private TextView detailedText;
    private ResizeTextView headerText;
    private View overlay;
    private View closeMoreButton;

    private TourTextCallback callback;

    /**
     * Both values are in dp and converted with DisplayUtils.dpToPx where used; being static, they
     * are shared by all instances.
     */
    private static int expandExtraHeight = 150;
    private static int collapsedHeight = 150;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_tour, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textContainer = (RelativeLayout) view.findViewById(R.id.tour_text_container);
        overlay = (View) view.findViewById(R.id.tour_overlay);
        summaryText = (ResizeTextView) view.findViewById(R.id.tour_text_body_summary);
        detailedText = (TextView) view.findViewById(R.id.tour_text_body_detailed);
        headerText = (ResizeTextView) view.findViewById(R.id.tour_text_header);
        overlay.setVisibility(View.INVISIBLE);

        // Defaults to a TourPagerFragment, which picks its own content from the same fragmentKey;
        // only the security and fifth page types bypass it and are placed directly here.
        Fragment innerFragment = new TourPagerFragment();

        Bundle args = getArguments();

        switch (args.getInt(TourPagerFragment.fragmentKey)) {
            case TourPagerFragment.pageTypeEngineStart:
                break;
            case TourPagerFragment.pageTypeTwo:
                break;
            case TourPagerFragment.pageTypeSecurity:
                innerFragment = new SecurityFragment();
                break;
            case TourPagerFragment.pageTypeAssistance:
                break;
            case TourPagerFragment.pageTypeFive:
                innerFragment = new SettingsFragment();
                break;
            case TourPagerFragment.pageTypeJourneys:
                break;
            case TourPagerFragment.pageTypeSeatFold:
                break;
        }

        // The whole argument bundle is passed on, so the inner fragment sees the same fragmentKey
        // and titleKey.
        innerFragment.setArguments(args);
        // Inner fragments live in this page's own child fragment manager, so the layout id of the
        // container is unique within it and stays the same when the view is rebuilt.
        if (getChildFragmentManager().findFragmentById(R.id.fragment) == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment, innerFragment);
            fragmentTransaction.commit();
        }

        headerText.setLineLimits(1, 1);
        // Set from a resource id, so the arguments must carry a valid string resource under
        // textHeaderKey.
        headerText.setText(args.getInt(textHeaderKey));

        String summary = getString(args.getInt(summaryKey));
        // The detailed text is the summary, a blank line, then the detailed resource. It is built
        // before the read-more link is appended, so only the summary carries the link.
        String detailed = summary + "\n\n"+ getString(args.getInt(detailedKey));

        // The literal fills the format argument of tour_more; because the summary is rendered
        // through Html.fromHtml below, markup in the result is interpreted.
        String readMore = getString(R.string.tour_more, "#00a5d8");
        summaryText.setLineLimits(3, 2);
        summary += " " + readMore;

        summaryText.setText(Html.fromHtml(summary), TextView.BufferType.SPANNABLE);
        detailedText.setText(detailed);
        detailedText.setVisibility(View.INVISIBLE);

        summaryText.setOnClickListener(this);
        closeMoreButton = view.findViewById(R.id.tour_close_more);
        closeMoreButton.setVisibility(View.INVISIBLE);
        closeMoreButton.setOnClickListener(this);

        overlay.setOnClickListener(this);

        // Measurement is posted to the container's queue, so it runs later on the UI thread, after
        // onViewCreated has returned.
        textContainer.post(new Runnable(){
            @Override
            public void run() {
                LayoutHelper.measure(textContainer);
            }
        });
    }

    /**
     * Switches to the detailed text and grows the container. The detailed view is measured with an
     * AT_MOST width equal to the summary's current width and an unspecified height, giving the
     * full height the wrapped text needs. The target is that height plus expandExtraHeight
     * converted to pixels; for example, 400 px of text with dpToPx(150) returning 450 animates to
     * 850 px.
     */
    public void expand() {
        overlay.setVisibility(View.VISIBLE);
        closeMoreButton.setVisibility(View.VISIBLE);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(summaryText.getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        summaryText.setVisibility(View.INVISIBLE);
        detailedText.setVisibility(View.VISIBLE);
        detailedText.measure(widthSpec, heightSpec);
        detailedText.getMeasuredHeight();
        animateHeight(textContainer, detailedText.getMeasuredHeight() + DisplayUtils.dpToPx(getActivity(), expandExtraHeight));
        // Notifies only when a callback has been set.
        if (callback != null) callback.onCollapse();
    }

    /**
     * Reverses expand: the container animates to collapsedHeight dp, the overlay, close button and
     * detailed text are hidden, and the summary is shown again.
     */
    public void collapse() {
        animateHeight(textContainer, DisplayUtils.dpToPx(getActivity(), collapsedHeight));
        overlay.setVisibility(View.INVISIBLE);
        closeMoreButton.setVisibility(View.INVISIBLE);
        summaryText.setVisibility(View.VISIBLE);
        detailedText.setVisibility(View.INVISIBLE);
        if (callback != null) callback.onExpand();
    }

    /**
     * Makes the view visible and animates its layout height over 300 ms, from its measured height
     * to the given pixel height, by rewriting LayoutParams.height each frame and requesting
     * layout. From 150 to 450 px, interpolatedTime 0.5 gives 150 + 150 = 300. At exactly 1.0 the
     * target is used directly, so integer truncation cannot leave it short.
     */
    public static void animateHeight (final View view, final int height) {
        final int heightFrom = view.getMeasuredHeight();
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = (int) (interpolatedTime == 1.0f ? height : heightFrom + ((int)((height - heightFrom) * interpolatedTime)));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // A summary tap expands, close-button and overlay taps both collapse, and any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.tour_text_body_summary:
                expand();
                break;
            case R.id.tour_close_more:
            case R.id.tour_overlay:
                collapse();
                break;
        }
    }

    public TourTextCallback getCallback() {
        return callback;
    }

    public void setCallback(TourTextCallback callback) {
        this.callback = callback;
    }

    /**
     * Optional listener notified from expand and collapse; set through setCallback and may be
     * null.
     */
    public interface TourTextCallback {
        public void onExpand();
        public void onCollapse();
    }

}
