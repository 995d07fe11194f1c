/*
 * Translates vehicle status into seat part objects and builds JSON command arrays for fold
 * requests. applyStatus reads the part's STATUS key and maps its string onto the part's setters.
 * It then reads the INHIBITION key and marks the part inhibited when that value is UNKNOWN or
 * INHIBITED. buildCommands maps an integer command code to one or two key/value entries through
 * the private CommandBuilder. CommandBuilder yields null when nothing was added or any entry
 * failed.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prireto.jaguar.app.models.VehicleStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatFoldCommands {
    private static final String TAG = SeatFoldCommands.class.getSimpleName();

    private static final String STATUS_SUFFIX = "_STATUS";
    private static final String INHIBITION_SUFFIX = "_INHIBITION";

    private static final String FOLDED = "FOLDED";
    private static final String UNFOLDED = "UNFOLDED";
    private static final String MIDTRAVELSTATIONARY = "MIDTRAVELSTATIONARY";
    private static final String MOVED = "MOVED";

    private static final String INHIBITED = "INHIBITED";
    private static final String UNKNOWN = "UNKNOWN";

    private static final String ARMREST_CMD = "ARMREST_SECOND_ROWCMD";
    private static final String SKIHATCH_CMD = "SKIHATCH_SECOND_ROWCMD";
    private static final String LEFT_CMD = "LEFT_SEAT_SECOND_ROWCMD";
    private static final String RIGHT_CMD = "RIGHT_SEAT_SECOND_ROWCMD";

    private static final String FOLD_ACTION = "FOLD";
    private static final String UNFOLD_ACTION = "UNFOLD";

    /**
     * Changes and returns the same part object, and a null status leaves it untouched. Example:
     * for LeftSeat the key is LEFT_SEAT_SECOND_ROW_STATUS, and the value FOLDED sets position 1
     * and clears inhibition.
     */
    public static <T extends FoldablePart> T applyStatus(@NonNull T state, VehicleStatus status) {

        if (status != null) {

            String n = state.getSeatName();
            String s = status.getStateValue(n.concat(STATUS_SUFFIX));

            // A missing status value makes the part unknown and skips the inhibition check below.
            if (s == null) {
                state.setUnknown();
            } else {

                switch (s) {
                    case FOLDED:
                        state.setFolded();
                        break;
                    case UNFOLDED:
                        state.setUnfolded();
                        break;
                    case MIDTRAVELSTATIONARY:
                        state.setMidTravel();
                        break;
                    // MOVED is handled the same as a stationary mid-travel value.
                    case MOVED:
                        state.setMidTravel();
                        break;
                    // UNKNOWN has no break, so it falls into the INHIBITED case: the part is set
                    // unknown and then inhibited.
                    case UNKNOWN:
                        state.setUnknown();
                    case INHIBITED:
                        state.inhibit();
                        break;
                    // Any other status string leaves the part unchanged, though the inhibition
                    // check below still runs.
                    default:
                }

                // Runs after the switch because every setter resets the flag to 1. Example: status
                // FOLDED with inhibition INHIBITED leaves the position folded but the part
                // inhibited.
                boolean b = status.isStateValueEqualTo(n.concat(INHIBITION_SUFFIX), UNKNOWN) ||

                        status.isStateValueEqualTo(n.concat(INHIBITION_SUFFIX), INHIBITED);

                if (b) {
                    state.inhibit();
                }
            }
        }

        return state;
    }

    // Returns null for an unsupported command code or when the JSON could not be built.
    @Nullable
    public static JSONArray buildCommands(int foldCommand) {

        CommandBuilder cmd = new CommandBuilder();

        // Codes 3 and 9 put both seats in one array, left first. For example, 3 yields a
        // LEFT_SEAT_SECOND_ROWCMD/FOLD entry followed by a RIGHT_SEAT_SECOND_ROWCMD/FOLD entry.
        switch (foldCommand) {
            case 2:
                cmd.addCommand(LEFT_CMD, FOLD_ACTION);
                break;
            case 1:
                cmd.addCommand(RIGHT_CMD, FOLD_ACTION);
                break;
            case 3:
                cmd.addCommand(LEFT_CMD, FOLD_ACTION).addCommand(RIGHT_CMD, FOLD_ACTION);
                break;
            case 4:
                cmd.addCommand(LEFT_CMD, UNFOLD_ACTION);
                break;
            case 5:
                cmd.addCommand(RIGHT_CMD, UNFOLD_ACTION);
                break;
            case 9:
                cmd.addCommand(LEFT_CMD, UNFOLD_ACTION).addCommand(RIGHT_CMD, UNFOLD_ACTION);
                break;
            case 11:
                cmd.addCommand(ARMREST_CMD, UNFOLD_ACTION);
                break;
            case 10:
                cmd.addCommand(ARMREST_CMD, FOLD_ACTION);
                break;
            // Only an unfold command is built for the ski hatch.
            case 16:
                cmd.addCommand(SKIHATCH_CMD, UNFOLD_ACTION);
                break;
        }

        return cmd.build();

    }

    /**
     * Collects command objects. Once any put fails, the failed flag stays set and build() yields
     * null, even if other entries succeeded.
     */
    private static final class CommandBuilder {

        private final JSONArray array = new JSONArray();

        private boolean failed = false;

        @NonNull
        private CommandBuilder addCommand(@NonNull String code, @NonNull String action) {
            try {
                JSONObject o = new JSONObject();
                o.put("key", code);
                o.put("value", action);
                array.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
                failed = true;
            }

            return this;
        }

        @Nullable
        private JSONArray build() {
            JSONArray a = null;
            // An empty array also yields null, which covers codes the switch does not list.
            if (array.length() != 0 && !failed) {
                a = array;
            }
            return a;
        }
    }
}
