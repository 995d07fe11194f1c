/*
 * Holds the model of both seats, the left backrest and four indicator switches, and keeps a
 * RemoteControlView listener in step with them. Sensor layouts enter through callbacks: they are
 * copied into leftSeat and rightSeat, both seats are pushed to the listener, and refreshAll
 * recomputes every switch. User commands enter through the actions provider. Each command checks
 * switch and seat state, starts the motion, disables the matching switch and notifies the
 * listener, then returns a SeatAction that reverses those steps. Notifications always go to
 * whichever listener is current at call time, including those sent from undo steps.
 */
package com.cyvovel.tf2.seat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.cyvovel.tf2.seat.listener.SeatSensorProvider;
import com.cyvovel.tf2.seat.listener.SeatStateListener;
import com.cyvovel.tf2.seat.listener.SeatStateListenerAdapter;
import com.cyvovel.tf2.seat.state.SeatLayout;
import com.cyvovel.tf2.app.remote.RemoteControlView;

public class SeatController {
    /**
     * Set by the first layout delivered to callbacks. getAnimationController returns stateAdapter
     * until then, and nothing in this class sets the flag back to false.
     */
    private boolean dirty = false;
    private final LeftSeat leftSeat = new LeftSeat();
    private final RightSeat rightSeat = new RightSeat();
    private final LatchSwitch seatSlide = new LatchSwitch();
    private final Recline recline = new Recline();
    private final TiltSwitch tiltSwitch = new TiltSwitch();
    private final FoldSwitch flipSwitch = new FoldSwitch();
    /**
     * listener starts with this object and resetListener restores it, so notifications go to a
     * receiver that ignores them when no view is attached.
     */
    private final RemoteControlView defaultListener = new NoOpSeatListener();
    private final SeatStateListenerAdapter stateAdapter = new SeatStateListenerAdapter();
    private RemoteControlView listener = this.defaultListener;
    // Each action returns an undo step, or null when the action is not allowed.
    private final SeatSensorProvider actions = new SeatSensorProvider() {
        @Override
        @Nullable
        public SeatAction foldSeats() {
            SeatAction result = null;
            if (seatSlide.isAvailable() && (leftSeat.canFold() || rightSeat.canFold())) {
                if (leftSeat.canFold()) {
                    leftSeat.startFolding();
                    listener.onOccupiedSeatInfo(leftSeat);
                }
                if (rightSeat.canFold()) {
                    rightSeat.startFolding();
                    listener.onRightSeatStatus(rightSeat);
                }
                seatSlide.setSecondaryActive(false);
                listener.onAlarmStatus(seatSlide);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        leftSeat.stopAnimation();
                        listener.onOccupiedSeatInfo(leftSeat);
                        rightSeat.stopAnimation();
                        listener.onRightSeatStatus(rightSeat);
                        seatSlide.setSecondaryActive(true);
                        listener.onAlarmStatus(seatSlide);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction foldLeftSeat() {
            SeatAction result = null;
            // Also needs seatSlide closed, which updateSeatSlide does only when a seat that can
            // fold has its move flag set. Because canFold is already required, the bracketed test
            // reduces to leftSeat.isMoved().
            if (seatSlide.isAvailable() && seatSlide.isClosed() && leftSeat.canFold() && (!leftSeat.canFold() || leftSeat.isMoved())) {
                leftSeat.startFolding();
                listener.onOccupiedSeatInfo(leftSeat);
                seatSlide.setSecondaryActive(false);
                listener.onAlarmStatus(seatSlide);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        leftSeat.stopAnimation();
                        listener.onOccupiedSeatInfo(leftSeat);
                        seatSlide.setSecondaryActive(true);
                        listener.onAlarmStatus(seatSlide);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction foldRightSeat() {
            SeatAction result = null;
            // Since canFold is required, the bracket reduces to the right seat being moved or the
            // left seat not being idle, for example when the left seat settings are dropped.
            // Unlike foldLeftSeat, the latch's open or closed state is not checked.
            if (seatSlide.isAvailable() && rightSeat.canFold() && (!rightSeat.canFold() || rightSeat.isMoved() || !leftSeat.isIdle())) {
                rightSeat.startFolding();
                listener.onRightSeatStatus(rightSeat);
                seatSlide.setSecondaryActive(false);
                listener.onAlarmStatus(seatSlide);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        rightSeat.stopAnimation();
                        listener.onRightSeatStatus(rightSeat);
                        seatSlide.setSecondaryActive(true);
                        listener.onAlarmStatus(seatSlide);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction unfoldSeats() {
            SeatAction result = null;
            // Mirror of foldSeats for unfolding; it is gated by recline instead of seatSlide and
            // reports through onLockUnlockStatus.
            if (recline.isAvailable() && (leftSeat.canUnfold() || rightSeat.canUnfold())) {
                if (leftSeat.canUnfold()) {
                    leftSeat.startUnfolding();
                    listener.onOccupiedSeatInfo(leftSeat);
                }
                if (rightSeat.canUnfold()) {
                    rightSeat.startUnfolding();
                    listener.onRightSeatStatus(rightSeat);
                }
                recline.setSecondaryActive(false);
                listener.onLockUnlockStatus(recline);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        leftSeat.stopAnimation();
                        listener.onOccupiedSeatInfo(leftSeat);
                        rightSeat.stopAnimation();
                        listener.onRightSeatStatus(rightSeat);
                        recline.setSecondaryActive(true);
                        listener.onLockUnlockStatus(recline);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction unfoldLeftSeat() {
            SeatAction result = null;
            // Needs recline off, which updateRecline does only when a seat that can unfold has its
            // move flag set. With canUnfold required, the bracket reduces to leftSeat.isMoved().
            if (recline.isAvailable() && recline.isOff() && leftSeat.canUnfold() && (!leftSeat.canUnfold() || leftSeat.isMoved())) {
                leftSeat.startUnfolding();
                listener.onOccupiedSeatInfo(leftSeat);
                recline.setSecondaryActive(false);
                listener.onLockUnlockStatus(recline);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        leftSeat.stopAnimation();
                        listener.onOccupiedSeatInfo(leftSeat);
                        recline.setSecondaryActive(true);
                        listener.onLockUnlockStatus(recline);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction unfoldRightSeat() {
            SeatAction result = null;
            // Same gate as foldRightSeat, using canUnfold and recline; whether recline is on or
            // off is not checked.
            if (recline.isAvailable() && rightSeat.canUnfold() && (!rightSeat.canUnfold() || rightSeat.isMoved() || !leftSeat.isIdle())) {
                rightSeat.startUnfolding();
                listener.onRightSeatStatus(rightSeat);
                recline.setSecondaryActive(false);
                listener.onLockUnlockStatus(recline);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        rightSeat.stopAnimation();
                        listener.onRightSeatStatus(rightSeat);
                        recline.setSecondaryActive(true);
                        listener.onLockUnlockStatus(recline);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction foldLeftBack() {
            SeatAction result = null;
            // Allowed when flipSwitch is available or already reports locked, the left seat is at
            // its unfolded limit and its settings are stowed. foldBack sets the backrest position
            // to 2. The undo step calls reclineBack, which resets the position to 0 rather than to
            // its earlier value.
            if ((flipSwitch.isAvailable() || flipSwitch.isLocked()) && leftSeat.isSeatAtUnfoldedLimit() && leftSeat.isSettingsStowed()) {
                leftSeat.foldBack();
                listener.onOccupiedSeatInfo(leftSeat);
                flipSwitch.setSecondaryActive(false);
                listener.onLockStatus(flipSwitch);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        leftSeat.reclineBack();
                        listener.onOccupiedSeatInfo(leftSeat);
                        flipSwitch.setSecondaryActive(true);
                        listener.onLockStatus(flipSwitch);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction unfoldLeftBack() {
            SeatAction result = null;
            // Same pose checks as foldLeftBack, but an unlocked flipSwitch also passes; unfoldBack
            // sets the backrest position to 1.
            if ((flipSwitch.isAvailable() || flipSwitch.isUnlocked()) && leftSeat.isSeatAtUnfoldedLimit() && leftSeat.isSettingsStowed()) {
                leftSeat.unfoldBack();
                listener.onOccupiedSeatInfo(leftSeat);
                flipSwitch.setSecondaryActive(false);
                listener.onLockStatus(flipSwitch);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        leftSeat.reclineBack();
                        listener.onOccupiedSeatInfo(leftSeat);
                        flipSwitch.setSecondaryActive(true);
                        listener.onLockStatus(flipSwitch);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction tiltLeftBack() {
            SeatAction result = null;
            // Allowed when tiltSwitch is available or open, the left seat is at its unfolded limit
            // and its settings are not dropped. tiltBack sets the backrest active flag. applyBack
            // clears that flag once new settings flags differ, and the undo step clears it
            // directly.
            if ((tiltSwitch.isAvailable() || tiltSwitch.isOpen()) && leftSeat.isSeatAtUnfoldedLimit() && !leftSeat.isSettingsDropped()) {
                leftSeat.tiltBack();
                listener.onOccupiedSeatInfo(leftSeat);
                tiltSwitch.setSecondaryActive(false);
                listener.onHornAndBlinkStatus(tiltSwitch);
                result = new SeatAction() {
                    @Override
                    public void run() {
                        leftSeat.resetBack();
                        listener.onOccupiedSeatInfo(leftSeat);
                        tiltSwitch.setSecondaryActive(true);
                        listener.onHornAndBlinkStatus(tiltSwitch);
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction moveLeftSeat() {
            SeatAction result = null;
            // Afterwards seatSlide and recline are recomputed, because their state depends on each
            // seat's move flag. The returned step does nothing.
            if (!leftSeat.isMoved() && !leftSeat.isSettingsDropped() && !leftSeat.isSettingsInhibited()) {
                leftSeat.tryMove();
                listener.onOccupiedSeatInfo(leftSeat);
                updateSeatSlide();
                updateRecline();
                result = new SeatAction() {
                    @Override
                    public void run() {
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction stopLeftSeat() {
            SeatAction result = null;
            // Clearing the move flag means the left seat can no longer be the reason seatSlide
            // closes or recline turns off.
            if (leftSeat.isMoved()) {
                leftSeat.stopMove();
                listener.onOccupiedSeatInfo(leftSeat);
                updateSeatSlide();
                updateRecline();
                result = new SeatAction() {
                    @Override
                    public void run() {
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction moveRightSeat() {
            SeatAction result = null;
            // Right seat counterpart of moveLeftSeat, without the settings checks, since the right
            // seat has no backrest.
            if (!rightSeat.isMoved()) {
                rightSeat.tryMove();
                listener.onRightSeatStatus(rightSeat);
                updateSeatSlide();
                updateRecline();
                result = new SeatAction() {
                    @Override
                    public void run() {
                    }
                };
            }
            return result;
        }

        @Override
        @Nullable
        public SeatAction stopRightSeat() {
            SeatAction result = null;
            if (rightSeat.isMoved()) {
                rightSeat.stopMove();
                listener.onRightSeatStatus(rightSeat);
                updateSeatSlide();
                updateRecline();
                result = new SeatAction() {
                    @Override
                    public void run() {
                    }
                };
            }
            return result;
        }
    };
    private final SeatStateListener callbacks = new SeatStateListener() {
        @Override
        public void onStateChanged(@NonNull SeatLayout layout) {
            // Setting dirty first makes getAnimationController hand out actions from now on.
            dirty = true;
            // Both seats take the layout before onCleared runs, so the listener and every switch
            // see the new state.
            leftSeat.applyLayout(layout);
            rightSeat.applyState(layout);
            onCleared();
        }

        @Override
        public void onStateReverted(@NonNull SeatLayout layout) {
            // Handled exactly like onStateChanged.
            dirty = true;
            leftSeat.applyLayout(layout);
            rightSeat.applyState(layout);
            onCleared();
        }

        @Override
        public void onCleared() {
            // Pushes both seats, then recomputes the four switches; each update notifies the
            // listener itself.
            listener.onOccupiedSeatInfo(leftSeat);
            listener.onRightSeatStatus(rightSeat);
            refreshAll();
        }
    };

    public SeatSensorProvider getAnimationController() {
        return dirty ? actions : stateAdapter;
    }

    public SeatStateListener getCallbacks() {
        return callbacks;
    }

    /**
     * Each update reads only seat state and writes its own switch, so the four calls do not depend
     * on one another.
     */
    private void refreshAll() {
        updateSeatSlide();
        updateRecline();
        updateTilt();
        updateFlip();
    }

    private void updateSeatSlide() {
        boolean leftCanFoldAndMoved;
        boolean rightCanFoldAndMoved;
        if (leftSeat.canFold() && leftSeat.isMoved()) {
            leftCanFoldAndMoved = true;
        } else {
            leftCanFoldAndMoved = false;
        }
        if (rightSeat.canFold() && rightSeat.isMoved()) {
            rightCanFoldAndMoved = true;
        } else {
            rightCanFoldAndMoved = false;
        }
        boolean cantFoldBoth;
        if (leftSeat.canFold() || rightSeat.canFold()) {
            cantFoldBoth = false;
        } else {
            cantFoldBoth = true;
        }
        // Worked cases: neither seat can fold gives unavailable and open; left able to fold with
        // its move flag set gives available and closed, the state foldLeftSeat needs; right at its
        // folded limit with left settings dropped gives unavailable and open.
        if (cantFoldBoth) {
            seatSlide.setPrimaryActive();
            seatSlide.open();
        } else if (leftCanFoldAndMoved || rightCanFoldAndMoved) {
            seatSlide.resetPrimary();
            seatSlide.close();
        } else if (rightSeat.isSeatAtFoldedLimit() && leftSeat.isSettingsDropped()) {
            seatSlide.setPrimaryActive();
            seatSlide.open();
        } else if (!rightSeat.isSeatInhibited() || !leftSeat.isSettingsDropped()) {
            seatSlide.resetPrimary();
            seatSlide.open();
        } else {
            seatSlide.setPrimaryActive();
            seatSlide.open();
        }
        listener.onAlarmStatus(seatSlide);
    }

    private void updateRecline() {
        boolean leftCanUnfoldAndMoved;
        boolean rightCanUnfoldAndMoved;
        boolean cantUnfoldBoth = false;
        if (leftSeat.canUnfold() && leftSeat.isMoved()) {
            leftCanUnfoldAndMoved = true;
        } else {
            leftCanUnfoldAndMoved = false;
        }
        if (rightSeat.canUnfold() && rightSeat.isMoved()) {
            rightCanUnfoldAndMoved = true;
        } else {
            rightCanUnfoldAndMoved = false;
        }
        if (!leftSeat.canUnfold() && !rightSeat.canUnfold()) {
            cantUnfoldBoth = true;
        }
        // Neither seat able to unfold gives unavailable and on. A seat that can unfold and is
        // moved gives available and off, which unfoldLeftSeat requires. Anything else is available
        // and on.
        if (cantUnfoldBoth) {
            recline.setPrimaryActive();
            recline.turnOn();
        } else if (leftCanUnfoldAndMoved || rightCanUnfoldAndMoved) {
            recline.resetPrimary();
            recline.turnOff();
        } else {
            recline.resetPrimary();
            recline.turnOn();
        }
        listener.onLockUnlockStatus(recline);
    }

    private void updateTilt() {
        // Switches on the left backrest settings position code. A value other than 0, 1 or 2
        // leaves the tilt switch's state and availability unchanged, apart from the inhibited
        // check below.
        switch (leftSeat.getBackAnimation()) {
            case 0:
                tiltSwitch.setPrimaryActive();
                tiltSwitch.close();
                break;
            // Closed, and available only when the left seat is at its unfolded limit, a condition
            // tiltLeftBack also checks.
            case 1:
                tiltSwitch.close();
                if (leftSeat.isSeatAtUnfoldedLimit()) {
                    tiltSwitch.resetPrimary();
                    break;
                } else {
                    tiltSwitch.setPrimaryActive();
                    break;
                }
            case 2:
                tiltSwitch.open();
                tiltSwitch.setPrimaryActive();
                break;
        }
        // This runs after the switch, so inhibited settings always leave the tilt switch
        // unavailable.
        if (leftSeat.isSettingsInhibited()) {
            tiltSwitch.setPrimaryActive();
        }

        listener.onHornAndBlinkStatus(tiltSwitch);
    }

    private void updateFlip() {
        // Only at the unfolded limit with stowed settings can the flip switch become available.
        // The back state then decides: 0 makes it unavailable again, 1 unlocks it (state 2) and 2
        // locks it (state 1). Other values keep the previous lock state.
        if (leftSeat.isSeatAtUnfoldedLimit() && leftSeat.isSettingsStowed()) {
            this.flipSwitch.resetPrimary();
            switch (this.leftSeat.getBackState()) {
                case 0:
                    this.flipSwitch.setPrimaryActive();
                    break;
                case 1:
                    this.flipSwitch.unfold();
                    break;
                case 2:
                    this.flipSwitch.fold();
                    break;
            }
        } else {
            // Outside that pose, dropped settings force the unlocked state, and the switch is
            // unavailable in every case.
            if (this.leftSeat.isSettingsDropped()) {
                this.flipSwitch.unfold();
            }
            this.flipSwitch.setPrimaryActive();
        }
        if (this.leftSeat.isSettingsInhibited()) {
            this.flipSwitch.setPrimaryActive();
        }
        this.listener.onLockStatus(this.flipSwitch);
    }

    public boolean setListener(@NonNull RemoteControlView listenerView) {
        boolean result;
        // This is an identity check, so passing the current listener returns false and changes
        // nothing. A new listener is not sent the current state here.
        if (this.listener == listenerView) {
            result = false;
        } else {
            this.listener = listenerView;
            result = true;
        }
        return result;
    }

    public void resetListener() {
        this.listener = this.defaultListener;
    }

    /**
     * Raw LatchSwitch value: 1 open, 0 closed.
     */
    public int getSeatSlideState() {
        return this.seatSlide.state;
    }

    /**
     * Raw Recline value: 1 on, 0 off.
     */
    public int getReclineState() {
        return this.recline.state;
    }

    /**
     * Returns the left seat's move flag: true after a successful tryMove and until stopMove.
     */
    public boolean isLeftIdle() {
        return this.leftSeat.isMoved();
    }

    public boolean isRightIdle() {
        return this.rightSeat.isMoved();
    }

    public LeftSeat getLeftSeat() {
        return this.leftSeat;
    }

    public RemoteControlView getListener() {
        return this.listener;
    }

    public LatchSwitch getSeatSlide() {
        return this.seatSlide;
    }

    public Recline getRecline() {
        return this.recline;
    }

    public RightSeat getRightSeat() {
        return this.rightSeat;
    }

    public TiltSwitch getTiltSwitch() {
        return this.tiltSwitch;
    }

    public FoldSwitch getFlipSwitch() {
        return this.flipSwitch;
    }

    /**
     * 0 until updateFlip first folds or unfolds the switch, then 1 for locked and 2 for unlocked.
     */
    public int getFlipState() {
        return this.flipSwitch.state;
    }
}
