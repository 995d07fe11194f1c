/*
 * Runs preconditioning as six chained steps: authenticate for the engine, read the vehicle's
 * target temperature, set it, authenticate again in service mode, run the provisioning step, then
 * turn the engine on. Tokens from the two authentication steps are kept in fields and written to
 * the shared operation just before the step that needs them. When the temperature read back
 * already equals the requested one, the set, service-mode authentication and provisioning steps
 * are skipped. A failure of either authentication step or of the engine-on step stops the chain
 * and makes the whole transaction report failure; other step failures let it continue.
 */
package com.prireto.jaguar.api.transaction;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.request.AuthenticateTransaction;
import com.prireto.jaguar.api.request.ClimateTempSettingRequest;
import com.prireto.jaguar.api.request.ClimateTempTransaction;
import com.prireto.jaguar.api.request.EngineOnRequest;
import com.prireto.jaguar.api.request.ProvStep;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.Authentication;
import com.prireto.jaguar.app.models.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class PreconditioningTransaction extends StepTransaction {
    private static final String ENGINE_AUTH_STEP = "Engine_Auth";
    private static final String GET_TARGET_TEMP_STEP = "Get_Target_Temp";
    private static final String SET_TARGET_TEMP_STEP = "Set_Target_Temp";
    private static final String PROV_AUTH_STEP = "Prov_Auth";
    private static final String PROV_STEP = "Prov";
    private static final String ENGINE_ON_STEP = "Engine_On";

    /**
     * Cleared only when an authentication step or the engine-on step fails, so a failed
     * temperature or provisioning step still counts as success.
     */
    private boolean proceed = true;
    /**
     * Token from the Engine_Auth response, used by Engine_On.
     */
    private String engineToken;
    /**
     * Token from the Prov_Auth response, used by Prov.
     */
    private String provToken;
    /**
     * Stays null if Get_Target_Temp fails or its body cannot be read as JSON with a "value"
     * string, and a null value turns off the skip check below.
     */
    private String targetTemperature;

    @Override
    void registerSteps() {
        // Steps run in this insertion order, so each token exists before the step that reads it.
        addStep(ENGINE_AUTH_STEP, AuthenticateTransaction.class);
        addStep(GET_TARGET_TEMP_STEP, ClimateTempSettingRequest.class);
        addStep(SET_TARGET_TEMP_STEP, ClimateTempTransaction.class);
        addStep(PROV_AUTH_STEP, AuthenticateTransaction.class);
        addStep(PROV_STEP, ProvStep.class);
        addStep(ENGINE_ON_STEP, EngineOnRequest.class);
        // Every step except Prov_Auth receives the shared operation, so every other step carries
        // this nested ENGINE_ON operation.
        getOperation().setParameter(Operation.Parameter.OPERATION, new Operation(Operation.Type.ENGINE_ON));
    }

    @Override
    void prepareStep(String step, Transaction transaction) {
        transaction.setOperation(getOperation());
        if (step.equals(ENGINE_ON_STEP)) {
            // Prov runs earlier and leaves provToken under the same key, so the engine token must
            // be written again here.
            getOperation().setParameter(Operation.Parameter.TOKEN, engineToken);
        }

        if (step.equals(PROV_AUTH_STEP)) {
            // Service-mode authentication gets its own operation instead of changing the shared
            // one, and the PIN is copied over from the shared operation.
            Operation operation = new Operation(Operation.Type.AUTHENTICATE);
            operation.setParameter(Operation.Parameter.OPERATION, new Operation(Operation.Type.SERVICE_MODE));
            operation.setParameter(Operation.Parameter.PIN_CODE, getOperation().getParameter(Operation.Parameter.PIN_CODE));
            transaction.setOperation(operation);
        }

        if (step.equals(PROV_STEP)) {
            // Prov_Auth runs just before this step unless both are skipped together, so provToken
            // is set whenever Prov runs.
            getOperation().setParameter(Operation.Parameter.TOKEN, provToken);
        }
    }

    @Override
    boolean handleStepResult(String step, Transaction transaction, boolean isSuccessful, ApiErrorType result) {
        // The type is reset after every step, so the AUTHENTICATE type set below only survives
        // when the chain stops.
        getOperation().setType(Operation.Type.ENGINE_ON);
        if (!isSuccessful && (step.equals(PROV_AUTH_STEP) || step.equals(ENGINE_AUTH_STEP))) {
            getOperation().setType(Operation.Type.AUTHENTICATE);
            proceed = false;
            return false;
        }

        if (step.equals(PROV_AUTH_STEP)) {
            // This branch runs only after a successful authentication, because a failed one has
            // already returned above.
            Authentication authentication = Authentication.create(transaction.getResponseText());
            String pinCode = (String) transaction.getOperation().getParameter(Operation.Parameter.PIN_CODE);
            provToken = authentication.token;
        }

        if (step.equals(GET_TARGET_TEMP_STEP) && isSuccessful) {
            try {
                // This is the transaction's own getResponseText(), which execute() set to this
                // step's response just before calling this method.
                targetTemperature = new JSONObject(getResponseText()).getString("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (step.equals(ENGINE_AUTH_STEP)) {
            Authentication authentication = Authentication.create(transaction.getResponseText());
            String pinCode = (String) transaction.getOperation().getParameter(Operation.Parameter.PIN_CODE);
            // The successful engine PIN is saved to preferences, while the service-mode
            // authentication saves nothing.
            preferences.setPin(pinCode);
            engineToken = authentication.token;
        }

        // Engine_On is the last step, so returning false here only records the failure.
        if (!isSuccessful && step.equals(ENGINE_ON_STEP)) {
            proceed = false;
            return false;
        }

        // The vehicle already has the requested target temperature, so the steps that set it are not needed
        if (targetTemperature != null && targetTemperature.equals("" + Math.round((float) getParameter2(Operation.Parameter.TARGET_TEMP)))) {
            // This check runs after every step once the temperature is known, so the names may be
            // added more than once, which does not affect the contains() check. Example:
            // TARGET_TEMP 21.4 rounds to 21, giving "21", which matches a reported "21" but not
            // "21.0".
            skipSteps(SET_TARGET_TEMP_STEP, PROV_STEP, PROV_AUTH_STEP);
        }
        return true;
    }

    @Override
    boolean isSuccessful() {
        return proceed;
    }
}
