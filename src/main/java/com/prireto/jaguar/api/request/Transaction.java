/*
 * Base for every API request. execute drives one run: beginExecution validates parameters, marks
 * the instance used and calls prepare. Then either the demo branch takes text from
 * getDemoResponse, or sendRequest performs the call, the body is read, and a customerServiceId is
 * copied into the operation. A non-success status is then mapped to an ApiErrorType in result.
 * Subclasses tailor path, headers, success codes, demo answers and executor through overridable
 * hooks, and callers read response, responseText and result afterwards.
 */
package com.prireto.jaguar.api.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.inject.Inject;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.contracts.HttpTransport;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.ResourceLoader;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class Transaction {
    @Inject
    HttpTransport configuration;
    /**
     * Holds the parameters. getParameter2 dereferences it, so setOperation must be called before
     * validation or any parameter access.
     */
    Operation operation;
    @Inject
    protected IPreferences preferences;


    Headers.Builder headers = new Headers.Builder();
    /**
     * Null until execute or getResponseText fills it; failed sends leave it empty.
     */
    String responseText;
    URI uri;
    @Inject
    protected Context context;
    protected Response response;
    /**
     * A successful live request leaves this unchanged, so success must be read from execute's
     * return value, not from result.
     */
    ApiErrorType result = ApiErrorType.UNKNOWN_ERROR;
    /**
     * Set once and never reset, so each instance runs at most once.
     */
    private boolean executed = false;
    protected abstract void prepare();

    protected abstract Response sendRequest() throws IOException;


    /**
     * Every exception ends in one of five results, e.g. a SocketTimeoutException gives
     * COMMUNICATION_TIMED_OUT and any unlisted IOException gives NETWORK_ERROR.
     */
    protected void handleTransactionError(final IOException e) {
        Timber.e("handleTransactionError:"+e+" URI:"+uri);

        result = ApiErrorType.HTTP_ERROR;
        if (e instanceof SocketTimeoutException) {
            result = ApiErrorType.COMMUNICATION_TIMED_OUT;
        } else if (e instanceof SSLPeerUnverifiedException) {
            result = ApiErrorType.SSL_ERROR;
        }else if(e instanceof UnknownHostException){
            result = ApiErrorType.UNKNOWN_HOST_EXCEPTION;
        }else if(e instanceof ConnectException){
            result = ApiErrorType.CONNECTION_TIMEOUT_EXCEPTION;
        }
        else
            result = ApiErrorType.NETWORK_ERROR;
    }

    public void beginExecution() throws IllegalStateException {
        // Validation comes before the executed check, and the flag is set before prepare, so a
        // prepare that throws still uses up the instance.
        validate();
        if (isExecuted()) throw new IllegalStateException("This transaction has already been executed.");
        executed = true;
        prepare();
    }

    protected void validate() throws IllegalStateException {

    }

    void requireParameter(final Operation.Parameter param) throws IllegalStateException {
        // A parameter set to null counts as missing.
        if (getParameter2(param) == null) {
            final String operationType = getClass().getSimpleName();
            throw new IllegalStateException(String.format("Transaction %1$s requires parameter %2$s. Call #setParameter(%2$s, value) before #execute().", operationType, param.name()));
        }
    }

    /**
     * Allowed in demo mode even before execution, otherwise only after it. Cached text wins;
     * failing that, the response body is read once and cached, with an empty string on a read
     * error. If the instance was executed outside demo mode with no text and no response, the
     * result is null.
     */
    public String getResponseText() throws IllegalStateException {
        String responseText = null;
        if (isDemoModeActive() || isExecuted()) {
            if (this.responseText != null) {
                responseText = this.responseText;
            } else if (isDemoModeActive() || this.response != null) {
                if (this.responseText != null) {
                    responseText = this.responseText;
                } else {
                    ResponseBody body = null;
                    if (this.response != null) body = this.response.body();

                    if (body == null) {
                        responseText = "";
                    }
                    else {
                        try {
                            this.responseText = ResourceLoader.readBody( body );
                            responseText      = this.responseText;
                        } catch (final IOException e) {
                            this.responseText = "";
                            Timber.e(e, "Error while parsing HTTP response to URI: %s", uri.toString());
                            responseText      = "";
                        }
                    }
                }
            }
        }
        else {
            throw new IllegalStateException("Transaction is not yet executed.");
        }

        return responseText;
    }

    public boolean isExecuted() {
        return executed;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    protected boolean isSuccessStatus(final int statusCode) {
        return statusCode == 200;
    }

    protected Object getParameter2(final Operation.Parameter parameter) {
        return operation.getParameter(parameter);
    }

    public ApiErrorType getResult() {
        return result;
    }

    @android.support.annotation.Nullable
    public Headers getResponseHeaders() {
        if (isDemoModeActive() || isExecuted()) {
            // Reduces to whether a live response was stored, so this returns null in demo mode,
            // where no response is ever set.
            return ((isDemoModeActive() || response != null) && response != null) ? response.headers() : null;
        } else {
            throw new IllegalStateException("Transaction is not yet executed.");
        }
    }

    protected boolean isDemoModeActive() {
        // execute reads the preferences directly rather than calling this method, so overriding it
        // changes only getResponseText and getResponseHeaders.
        return preferences.isDemoModeActive();
    }

    /**
     * Subclasses that support demo mode must override this, or execute throws in demo mode.
     */
    protected String getDemoResponse() {
        final String demoModeNotImplementedMessage = String.format("Demo mode is not supported for transaction %s", getClass().getSimpleName());
        throw new UnsupportedOperationException(demoModeNotImplementedMessage);
    }

    protected boolean isDemoSuccessful() {
        // Demo runs report success by default while result stays UNKNOWN_ERROR, per getDemoResult.
        return true;
    }

    protected ApiErrorType getDemoResult() {
        return ApiErrorType.UNKNOWN_ERROR;
    }

    public boolean execute() {

        boolean successful = true;
        Timber.d("execute " + this + " current executor:" + getExecutor() + " THREAD_POOL_EXECUTOR:" + AsyncTask.THREAD_POOL_EXECUTOR);
        // A missing parameter or a second run throws IllegalStateException out of execute itself.
        beginExecution();

        if (preferences.isDemoModeActive()) {

            // No request is made here, so response stays null.
            responseText = getDemoResponse();
            result = getDemoResult();
            Timber.v("Demo answer for Operation %s:\n%s", getClass().getSimpleName(), responseText);
            successful = isDemoSuccessful();
        } else {
            try {
                response = sendRequest();
                responseText = ResourceLoader.readBody(response.body());
                try{
                    // A non-JSON body or a body without the key leaves the operation untouched; a
                    // parse failure is logged and ignored.
                    if(getOperation()!=null && responseText!=null && !responseText.isEmpty()){
                        JSONObject jsonBody = new JSONObject(responseText);
                        if (jsonBody.has("customerServiceId")) getOperation().setRelatedServiceId( jsonBody.getString("customerServiceId"));
                    }
                }catch (JSONException e){ Timber.e(e, "Failed to get operation");}
            } catch (final IOException e) {

                Timber.e("Error while sending request: %s", e.getMessage());
                responseText = "";
                handleTransactionError(e);
                // Returns before the status check, with result already set by
                // handleTransactionError.
                return false;
            } catch (NullPointerException e) {
                //response=null, user logged-off
                Timber.e("Transaction was canceled. User logged-off: %s", response);
                responseText="";
                // result is not changed on this path, so it keeps its previous value,
                // UNKNOWN_ERROR unless set earlier.
                return false;
            }

            // The body is read before the status is checked, so error bodies are available to
            // checkInvalidUsername.
            int status = response.code();
            if (!isSuccessStatus(status)) {
                mapHttpStatus(status);
                // Runs after the mapping so that a 403 can be refined from FORBIDDEN to
                // INVALID_USER; in the reverse order the mapping would overwrite it.
                checkInvalidUsername(status);

                successful = false;
            }
        }
        return successful;
    }

    /**
     * Codes not listed here, such as 304 or 405, become UNKNOWN_ERROR. 204 reaches this table only
     * for subclasses that do not accept it as success.
     */
    void mapHttpStatus(final int code) {

        switch( code )
        {
            case( 204 ):                               result = ApiErrorType.NO_CONTENT; break;

            case( 301 ):                               result = ApiErrorType.   MOVED_PERMANENTLY; break;
            case( 302 ):                               result = ApiErrorType.   MOVED_TEMPORARILY; break;

            case( 400 ):                               result = ApiErrorType.   BAD_REQUEST; break;
            case( 401 ):                               result = ApiErrorType.   UNAUTHORIZED; break;

            case( 403 ):                               result = ApiErrorType.   FORBIDDEN; break;
            case( 404 ):                               result = ApiErrorType.   NOT_FOUND; break;
            case( 423 ):                               result = ApiErrorType.   LOCKED; break;

            case( 500 ):                               result = ApiErrorType.   INTERNAL_SERVER_ERROR; break;
            case( 502 ):                               result = ApiErrorType.   BAD_GATEWAY; break;
            case( 503 ):                               result = ApiErrorType.   SERVICE_UNAVAILABLE; break;
            case( 504 ):                               result = ApiErrorType.   GATEWAY_TIMEOUT; break;
            default:                                   result = ApiErrorType.   UNKNOWN_ERROR;
        }
    }

    /**
     * Only a 403 whose body has errorLabel "InvalidUsername" sets INVALID_USER and returns true. A
     * non-JSON body or a missing key is swallowed, so result stays as mapped and false is
     * returned.
     */
    protected boolean checkInvalidUsername(final int status){
        boolean success = false;
        if (status == 403){
            final JSONObject jsonBody;
            try{
                jsonBody = new JSONObject(responseText);
                if ("InvalidUsername".equals(jsonBody.getString("errorLabel"))) {
                    result = ApiErrorType.INVALID_USER;
                    success = true;
                }
            }catch (final JSONException e){}
        }
        return success;
    }

    protected String getRequestBody() {
        // The base class supplies no body; subclasses return their own text.
        return null;
    }

    public Executor getExecutor() {
        // Transactions left on this default run one after another; several subclasses switch to
        // the thread pool.
        return AsyncTask.SERIAL_EXECUTOR;
    }

    public boolean isNoContent() {
        // False when no live response exists, e.g. in demo mode or after a failed send.
        return response != null && response.code() == 204;
    }

    public boolean isNotModified() {
        return response != null && response.code() == 304;
    }
}
