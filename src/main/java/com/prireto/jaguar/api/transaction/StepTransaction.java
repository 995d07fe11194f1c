/*
 * Runs a fixed sequence of named sub-transactions as one transaction. A subclass registers the
 * steps. execute() then runs them in registration order, letting the subclass adjust each step
 * before it runs and decide afterwards whether to continue. Steps marked as skipped are passed
 * over. The response text and result of the last step that ran become this transaction's own, and
 * a subclass may rewrite the text first.
 */
package com.prireto.jaguar.api.transaction;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.request.Transaction;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public abstract class StepTransaction extends Transaction {

    /**
     * The LinkedHashMap keeps insertion order, which is the order the steps run in.
     */
    private LinkedHashMap<String, Transaction> steps = new LinkedHashMap<String, Transaction>();
    /**
     * These names are checked just before each step, so skipping a step that has already run has
     * no effect.
     */
    private List<String> skippedSteps = new ArrayList<String>();

    private ApiErrorType result2;
    /**
     * It is public so a subclass can rewrite what getResponseText() returns. It stays null if no
     * step runs.
     */
    public String responseText2;

    @Override
    protected void prepare() {

    }

    @Override
    protected Response sendRequest() throws IOException {
        // This transaction sends nothing itself; all its work happens through the steps in
        // execute().
        return null;
    }

    @Override
    public boolean execute() {
        // Steps are registered on every call. A second execute() on the same instance throws,
        // because the step names already exist.
        registerSteps();
        beginExecution();
        for (Map.Entry<String, Transaction> step : steps.entrySet()) {

            Transaction transaction = step.getValue();
            String stepKey = step.getKey();

            if (skippedSteps.contains(stepKey)) {
                continue;
            }

            prepareStep(stepKey, transaction);
            boolean success = transaction.execute();
            // The text is stored before handleStepResult so the subclass can read or replace it.
            responseText2 = transaction.getResponseText();
            result2 = transaction.getResult();

            // A false return ends the loop, and no later step runs.
            if (!handleStepResult(stepKey, transaction, success, result2)) {
                break;
            }
        }

        return isSuccessful();
    }

    public void addStep(String stepName, Class<? extends Transaction> stepClass) {
        if (steps.containsKey(stepName)) {
            throw new RuntimeException("Step for transaction already exists");
        }

        // Step instances come from the RoboGuice injector for the inherited context, so each step
        // class gets its own dependencies injected.
        RoboInjector injector = RoboGuice.getInjector(context);
        steps.put(stepName, injector.getInstance(stepClass));
    }

    public void skipSteps(String... stepNames) {
        for (String stepName : stepNames) {
            skippedSteps.add(stepName);
        }
    }

    abstract void prepareStep(String step, Transaction transaction);

    abstract boolean handleStepResult(String step, Transaction transaction, boolean isSuccessful, ApiErrorType result);

    abstract void registerSteps();
    abstract boolean isSuccessful();

    @Override
    public ApiErrorType getResult() {
        return result2;
    }

    @Override
    public String getResponseText() throws IllegalStateException {
        return responseText2;
    }
}
