package com.prireto.jaguar.app.wear;

/**
 * The events the phone program posts on the EventBus for the watch. WearMessageBridge turns each
 * into a data item or message on the watch's side.
 */
public final class WearMessages {

    /**
     * A holder of event types only; never instantiated.
     */
    private WearMessages() {
    }

    /** The vehicle's data changed, for example after a climate poll. */
    public static class VehicleDataUpdatedEvent {
    }

    /** The watch asked for the current vehicle again. */
    public static class VehicleRefreshRequestedEvent {
    }

    /** The vehicle's state changed, for example a theft alert was raised. */
    public static class VehicleStateChangedEvent {
    }

    /**
     * These events carry no data; subscribers match on the type alone.
     */
    public static class VehicleSyncEvent {
    }

    public static class ClimateStartSucceededEvent {
    }

    public static class ClimateStartFailedEvent {
    }

    public static class LockSucceededEvent {
    }

    public static class UnlockSucceededEvent {
    }

    public static class LockStateChangeFailedEvent {
    }

    public static class PinVerificationFailedEvent {
    }

    public static class HonkAndBlinkSucceededEvent {
    }

    public static class HonkAndBlinkFailedEvent {
    }

    /** The screens showing the weather should fetch it again. */
    public static class RefreshWeatherMessage {
    }

    /** A PIN check passed; the label is the token it gave. */
    public static class LabelMessage {
        /**
         * Fields are final, so an event does not change after it is posted.
         */
        public final String label;

        public LabelMessage(String label) {
            this.label = label;
        }
    }

    /** The walking distance to the vehicle, in metres. */
    public static class TimestampMessage {
        public final long millis;

        public TimestampMessage(long millis) {
            this.millis = millis;
        }
    }

    /** The walking distance could not be found. */
    public static class EmptyMessage {
    }

    /** The signed-in user's id. */
    public static class TextMessage {
        public final String text;

        public TextMessage(String text) {
            this.text = text;
        }
    }

    /** The access and refresh tokens after a sign-in or a refresh. */
    public static class TextPairMessage {
        public final String first;
        public final String second;

        public TextPairMessage(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }
}
