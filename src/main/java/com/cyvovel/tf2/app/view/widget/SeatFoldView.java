/*
 * Shows one foldable seat as a single image whose drawable depends on the seat's position in the
 * cabin and its fold state, with a progress bar and an arrow overlay. The attribute constructors
 * read the location, initial state and arrow flag, inflate the child layout and draw the first
 * image; afterwards setSeatFoldDrawableForState stores a new state and redraws.
 * setSeatDisabledState and setSeatSelectedState draw disabled or selected variants over the
 * current state without changing it, and passing false to either redraws from the stored state.
 * The second-row left double seat has its own drawing path and shows a second arrow.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;
import com.prireto.jaguar.widget.view.IdStoringImageView;

import java.lang.ref.WeakReference;

public class SeatFoldView extends RelativeLayout {

	/**
	 * Cabin positions keyed by the integer code read from the layout attribute; codes 1 to 6 map
	 * in declaration order.
	 */
	public enum SeatLocation {
		FIRST_ROW_LEFT_SINGLE_SEAT(1), 
		FIRST_ROW_RIGHT_SINGLE_SEAT(2), 
		SECOND_ROW_LEFT_DOUBLE_SEAT(3), 
		SECOND_ROW_RIGHT_SINGLE_SEAT(4), 
		THIRD_ROW_LEFT_SINGLE_SEAT(5), 
		THIRD_ROW_RIGHT_SINGLE_SEAT(6);
		private int code;

		SeatLocation(final int code) {
			this.code = code;
		}

		/**
		 * Linear scan over the six values; any code outside 1 to 6 yields null rather than an
		 * exception.
		 */
		public static SeatLocation fromCode(final int code) {
			for (final SeatLocation m : SeatLocation.values()) {
				if (m.code == code) {
					return m;
				}
			}
			return null;
		}
	}

	/**
	 * Fold states keyed by the integer code from the layout attribute, 1 to 8 in declaration
	 * order. SET_ENABLE_STATE has no case in any of the drawing methods, so drawing it leaves the
	 * current image in place.
	 */
	public enum SeatFoldState {
		NOT_MOVABLE(1),
        DISABLED(2),
        SET_ENABLE_STATE(3),
		UNFOLDED(4), 
		FOLDED(5), 
		HALF_FOLDED(6), 
		FOLDING_ANIMATION(7), 
		UNFOLDING_ANIMATION(8);
		private int code;

		SeatFoldState(final int code) {
			this.code = code;
		}

		/**
		 * Returns null for any code outside 1 to 8.
		 */
		public static SeatFoldState fromCode(final int code) {
			for (final SeatFoldState m : SeatFoldState.values()) {
				if (m.code == code) {
					return m;
				}
			}
			return null;
		}
	}

	/**
	 * Set only by loadAttributes; every drawing method branches on it.
	 */
	SeatLocation seatLocation;
	IdStoringImageView seatImage;
	ProgressBar seatProgress;
	/**
	 * Stored and reported by getIsSeatInhibited but read by none of the drawing methods.
	 */
	boolean inhibited = false;
	/**
	 * When true the arrow overlay is gone from inflation onward, and the rest-state drawing cases
	 * hide it again.
	 */
	boolean arrowHidden = false;

	/**
	 * Tracked by setSeatSelectedState; the fold-state drawing methods do not read it.
	 */
	private boolean selected = false;

	/**
	 * Public, and written by setSeatFoldDrawableForState before it draws, so it can hold
	 * SET_ENABLE_STATE even though that state draws nothing.
	 */
	public SeatFoldState seatPositionState;
	View seatRoot;
	RelativeLayout arrowLayout;
	private boolean seatFoldInProgress;
	private SeatFoldState pendingState;
	/**
	 * Weak reference to the constructing context, read by loadAttributes to get a LayoutInflater.
	 */
	WeakReference<Context> contextRef;

	/**
	 * Only the attribute constructors inflate the children and set seatLocation; this one sets
	 * just contextRef and a DISABLED state, and no drawing method runs here.
	 */
	public SeatFoldView(final Context context) {
		super(context);
		contextRef = new WeakReference<>(context);
		seatPositionState = SeatFoldState.DISABLED;
	}

	public SeatFoldView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		contextRef = new WeakReference<>(context);
		// contextRef must be set before loadAttributes, which inflates through it.
		loadAttributes(context.getTheme().obtainStyledAttributes(attrs,
				AppStyleables.Attrs.SeatFoldView, 0, 0));
	}

	public SeatFoldView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		contextRef = new WeakReference<>(context);
		loadAttributes(context.getTheme().obtainStyledAttributes(attrs,
				AppStyleables.Attrs.SeatFoldView, 0, 0));
	}

	/**
	 * Reads attribute index 0 as the location code (default 1, FIRST_ROW_LEFT_SINGLE_SEAT), index
	 * 2 as the state code (default 1, NOT_MOVABLE) and index 1 as the arrow-hidden flag. For
	 * example a layout with location 3 and state 5 takes the double-seat path, gets its second
	 * arrow made visible, and draws the folded double-seat image.
	 */
	private void loadAttributes(final TypedArray attributes) {

		seatLocation = SeatLocation.fromCode(attributes.getInt(0, 1));
		final SeatFoldState oldState = seatPositionState;

		seatPositionState = SeatFoldState.fromCode(attributes.getInt(2, 1));
		arrowHidden = attributes.getBoolean(1, false);
		// Inflated without a parent and then added as the single child of this layout, so the
		// lookups below search the new subtree.
		final RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(contextRef.get()).inflate(R.layout.seat_fold_view, null);
		seatImage = (IdStoringImageView) rootView.findViewById(R.id.seatImage);
		seatProgress = (ProgressBar) rootView.findViewById(R.id.seatProgress);
		arrowLayout = (RelativeLayout) rootView.findViewById(R.id.seatArrow);
		addView(rootView);
		// Only the double seat shows the second arrow image inside the arrow layout.
		if (seatLocation == SeatLocation.SECOND_ROW_LEFT_DOUBLE_SEAT) {
			final ImageView seatArrow2 = (ImageView) arrowLayout.findViewById(R.id.seatArrow2);
			seatArrow2.setVisibility(View.VISIBLE);
		}
		if (arrowHidden) {
			arrowLayout.setVisibility(View.GONE);
		}

		// Draws the initial image; this also hides the progress bar.
		setSeatFoldDrawableForState(seatPositionState);
	}

	/**
	 * Stores the state before drawing, so getSeatPositionState and the isFolded-style queries see
	 * it at once. The five single seats share one drawing path and the double seat has its own.
	 */
	public void setSeatFoldDrawableForState(final SeatFoldState state) {
		seatPositionState = state;
		switch (seatLocation) {
		case FIRST_ROW_LEFT_SINGLE_SEAT:
		case FIRST_ROW_RIGHT_SINGLE_SEAT:
		case SECOND_ROW_RIGHT_SINGLE_SEAT:
		case THIRD_ROW_LEFT_SINGLE_SEAT:
		case THIRD_ROW_RIGHT_SINGLE_SEAT:
			applySingleSeatDrawable();
			break;
		case SECOND_ROW_LEFT_DOUBLE_SEAT:
			applyDoubleSeatDrawable();
			break;
		default:
			break;
		}
	}

	public Drawable getDrawable() {
		return seatImage.getDrawable();
	}

	/**
	 * INVISIBLE rather than GONE, so the spinner keeps its place in the layout while hidden.
	 */
	public void setProgressVisible(final boolean visible) {
		seatProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setSeatIndex(final int index) {
	}

	/**
	 * Every call hides the progress bar first, so a redraw ends any spinner shown by
	 * setProgressVisible(true). The first-row seats use the same image for unfolded, folded and
	 * half-folded states; only the second-row right and third-row seats have distinct up, down and
	 * intermediate images.
	 */
	private void applySingleSeatDrawable() {
		setProgressVisible(false);
		switch (seatPositionState) {
        // NOT_MOVABLE and DISABLED draw the same disabled up images; the final else covers
        // THIRD_ROW_RIGHT_SINGLE_SEAT.
        case NOT_MOVABLE:
			if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
				seatImage.setImageResource(R.drawable.veh_cmf_itm_r1_left_disabled);
			}
            else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
				seatImage.setImageResource(R.drawable.veh_cmf_itm_r1_right_disabled);
			}
            else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
				seatImage.setImageResource(R.drawable.veh_cmf_itm_r2_right_up_disabled);
			}
            else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
				seatImage.setImageResource(R.drawable.veh_cmf_itm_r3_left_up_disabled);
			}
            else {
				seatImage.setImageResource(R.drawable.veh_cmf_itm_r3_right_up_disabled);
			}
        	break;
	        case DISABLED:
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage.setImageResource(R.drawable.veh_cmf_itm_r1_left_disabled);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage.setImageResource(R.drawable.veh_cmf_itm_r1_right_disabled);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_up_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_up_disabled);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_up_disabled);
				}
				break;
			case UNFOLDED:
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_unselected);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_unselected);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_up_unselected);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_up_unselected);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_up_unselected);
				}
				// The rest states hide the arrow again when arrowHidden is set; the disabled and
				// animation cases leave its visibility as it is.
				if (arrowHidden) {
					arrowLayout.setVisibility(View.GONE);
				}
				break;
			case FOLDED:
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_unselected);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_unselected);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_down_unselected);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_down_unselected);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_down_unselected);
				}
				if (arrowHidden) {
					arrowLayout.setVisibility(View.GONE);
				}
				break;
			case HALF_FOLDED:
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_unselected);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_unselected);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_inter_unselected);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_inter_unselected);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_inter_unselected);
				}
				if (arrowHidden) {
					arrowLayout.setVisibility(View.GONE);
				}
				break;
			// Both animation directions draw the selected intermediate image, so folding and
			// unfolding look the same; for first-row seats this is the plain selected image.
			case UNFOLDING_ANIMATION:
			case FOLDING_ANIMATION:
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_selected);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_selected);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_inter_selected);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_inter_selected);
				} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_inter_selected);
				}
				break;
			// SET_ENABLE_STATE lands here and keeps whatever image was set before, apart from the
			// hidden progress bar.
			default:
				break;
		}
	}

	/**
	 * Same rules as the single-seat path for the second-row left double seat: the disabled up
	 * image for NOT_MOVABLE and DISABLED, up, down and intermediate unselected images for the rest
	 * states, and the selected intermediate image during either animation.
	 */
	private void applyDoubleSeatDrawable() {
		setProgressVisible(false);
		switch (seatPositionState) {
		case NOT_MOVABLE:
			seatImage.setImageResource(R.drawable.veh_cmf_itm_r2_left_up_disabled);
			break;
		case DISABLED:
			seatImage.setImageResource(R.drawable.veh_cmf_itm_r2_left_up_disabled);
			break;
		case UNFOLDED:
			if (arrowHidden) {
				arrowLayout.setVisibility(View.GONE);
			}
			seatImage.setImageResource(R.drawable.veh_cmf_itm_r2_left_up_unselected);
			break;
		case FOLDED:
			if (arrowHidden) {
				arrowLayout.setVisibility(View.GONE);
			}
			seatImage.setImageResource(R.drawable.veh_cmf_itm_r2_left_down_unselected);
			break;
		case HALF_FOLDED:
			if (arrowHidden) {
				arrowLayout.setVisibility(View.GONE);
			}
			seatImage.setImageResource(R.drawable.veh_cmf_itm_r2_left_inter_unselected);
			break;
		case UNFOLDING_ANIMATION:
		case FOLDING_ANIMATION:
			seatImage.setImageResource(R.drawable.veh_cmf_itm_r2_left_inter_selected);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the disabled variant for the stored state without changing seatPositionState, so
	 * passing false restores the normal image through setSeatFoldDrawableForState. FOLDED picks a
	 * down image, HALF_FOLDED an intermediate one, and every other state, including the animation
	 * states, the up image; in each branch the final else serves SECOND_ROW_LEFT_DOUBLE_SEAT.
	 */
	public void setSeatDisabledState(final boolean isDisabled) {

		if (isDisabled) {
			if (seatPositionState == SeatFoldState.FOLDED) {
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_disabled);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_disabled);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_down_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_down_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_down_disabled);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_left_down_disabled);
				}
			} else if (seatPositionState == SeatFoldState.UNFOLDED) {
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_disabled);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_disabled);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_up_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_up_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_up_disabled);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_left_up_disabled);
				}
			} else if (seatPositionState == SeatFoldState.HALF_FOLDED) {
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_disabled);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_disabled);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_inter_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_inter_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_inter_disabled);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_left_inter_disabled);
				}
			} else {
				if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_left_disabled);
				} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r1_right_disabled);
				} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_right_up_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_left_up_disabled);
				} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r3_right_up_disabled);
				} else {
					seatImage
							.setImageResource(R.drawable.veh_cmf_itm_r2_left_up_disabled);
				}
			}
		} else {
			// Redraws from the stored state, which draws the unselected image even if the seat is
			// selected.
			setSeatFoldDrawableForState(seatPositionState);
		}
	}

	/**
	 * Only the three rest states have a selected image; for other states true leaves the image
	 * unchanged. setSeatFoldDrawableForState does not read selected, so a later state change
	 * replaces the selected image while isSeatSelected still returns true.
	 */
	public void setSeatSelectedState(final boolean selected) {
		this.selected = selected;
		if (this.selected) {
			applySelectedDrawable();
		} else {
			setSeatFoldDrawableForState(seatPositionState);
		}
	}

	public boolean isSeatSelected() {
		return selected;
	}

	/**
	 * Unlike the fold-state drawing paths, this neither hides the progress bar nor touches the
	 * arrow. For example SECOND_ROW_RIGHT_SINGLE_SEAT in HALF_FOLDED gets the right-side
	 * intermediate selected image.
	 */
	private void applySelectedDrawable() {
		switch (seatPositionState) {
		case UNFOLDED:
			if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r1_left_selected);
			} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r1_right_selected);
			} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r2_right_up_selected);
			} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r3_left_up_selected);
			} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r3_right_up_selected);
			} else {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r2_left_up_selected);
			}
			break;
		case FOLDED:
			if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r1_left_selected);
			} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r1_right_selected);
			} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r2_right_down_selected);
			} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r3_left_down_selected);
			} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r3_right_down_selected);
			} else {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r2_left_down_selected);
			}
			break;
		case HALF_FOLDED:
			if (seatLocation == SeatLocation.FIRST_ROW_LEFT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r1_left_selected);
			} else if (seatLocation == SeatLocation.FIRST_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r1_right_selected);
			} else if (seatLocation == SeatLocation.SECOND_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r2_right_inter_selected);
			} else if (seatLocation == SeatLocation.THIRD_ROW_LEFT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r3_left_inter_selected);
			} else if (seatLocation == SeatLocation.THIRD_ROW_RIGHT_SINGLE_SEAT) {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r3_right_inter_selected);
			} else {
				seatImage
						.setImageResource(R.drawable.veh_cmf_itm_r2_left_inter_selected);
			}
			break;
		default:
			break;
		}

	}

	public SeatFoldState getSeatPositionState() {
		return seatPositionState;
	}

	public boolean isFolded() {
		return seatPositionState == SeatFoldState.FOLDED;
	}

	public boolean isUnfolded() {
		return seatPositionState == SeatFoldState.UNFOLDED;
	}

	public boolean isHalfFolded() {
		return seatPositionState == SeatFoldState.HALF_FOLDED;
	}

	/**
	 * Inhibiting turns clickability off; passing false turns it back on.
	 */
	public void setSeatInhibited(final boolean isInhibited) {
		// The drawn image is left as it is; only the flag and clickability change.
		inhibited = isInhibited;
		this.setClickable(!isInhibited);
	}

	public boolean getIsSeatInhibited() {
		return inhibited;
	}

	/**
	 * Reports the flag set by setIsSeatFoldUnfoldStarted; nothing in this class sets or clears it
	 * on its own, including on state changes.
	 */
	public boolean isSeatFoldUnfoldStarted() {
		return seatFoldInProgress;
	}

	public void setIsSeatFoldUnfoldStarted(final boolean seatFoldUnfoldStarted) {
		seatFoldInProgress = seatFoldUnfoldStarted;
	}

    public int getDrawableId() {
        return seatImage.getResourceId();
    }
}
