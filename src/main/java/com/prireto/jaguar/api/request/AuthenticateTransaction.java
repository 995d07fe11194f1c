/*
 * Builds a PIN authentication request for one vehicle. Validation requires a PIN code and an
 * operation. The body carries the operation type's code as the service name, plus the PIN. The
 * path joins the vehicle identifier with the stored user id. Demo mode answers with a bundled
 * asset, and the request runs on the shared thread pool instead of the serial default.
 */
package com.prireto.jaguar.api.request;

import android.os.AsyncTask;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.util.ResourceLoader;
import com.squareup.okhttp.Headers;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateTransaction extends BodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/users/" + preferences.getUserId() + "/authenticate";
    }

    @Override
    protected void addHeaders(Headers.Builder headers) {
        super.addHeaders(headers);
        // Set after the superclass headers, so this content type is applied on top of whatever the
        // base request adds.
        setHeader(headers, "Content-Type", "application/vnd.cyvovel.ngtp.if9.AuthenticateRequest-v2+json");
    }

    @Override
    protected void validate() throws IllegalStateException {
        super.validate();
        requireParameter(Operation.Parameter.PIN_CODE);
        requireParameter(Operation.Parameter.OPERATION);
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {

        // Both parameters were already required by validate, which beginExecution runs before
        // prepare, so these casts do not receive a missing value.
        final String pinCode = (String)getParameter2( Operation.Parameter.PIN_CODE);
        final Operation oper = (Operation)getParameter2( Operation.Parameter.OPERATION);

        try {
            jsonBody.put( "serviceName", oper.getType().getCode());
            jsonBody.put( "pin",         pinCode);
        }
        catch( final JSONException e ) {
            // A JSON failure goes to handleBuildError and is not rethrown from here.
            handleBuildError(e);
        }
    }

    @Override
    protected String getDemoResponse() {
              return ResourceLoader.loadAsset( context, "AuthenticatePIN.json" );
    }

    @Override public Executor getExecutor() {
      return AsyncTask.THREAD_POOL_EXECUTOR;
  }

}
