/*
 * Sends a software update command with a start time and asks for a service status reply, running
 * on the shared thread pool. In demo mode, getDemoResponse blocks for one second and returns empty
 * text. It also schedules a runnable three seconds later on a Handler, and that runnable posts a
 * synthetic update status on the default EventBus, imitating an asynchronous vehicle reply. The
 * Handler is created with the instance, so it runs that runnable on the constructing thread's
 * Looper.
 */
package com.prireto.jaguar.api.request;

import android.os.AsyncTask;
import android.os.Handler;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.util.CountryUtils;
import com.squareup.okhttp.Headers;
import com.cyvovel.tf2.events.OperationTypeHolder;
import com.cyvovel.tf2.events.ServiceStatusBox;
import com.cyvovel.tf2.events.ServiceStatusCache;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SoftwareUpdateTransaction extends TokenBodyRequest {

  /**
   * new Handler() binds to the Looper of the thread that constructs the transaction; constructing
   * it on a thread without a Looper throws.
   */
  private Handler handler = new Handler();

  @Override
  protected String getPath() {
      return "vehicles/" + getVin() + "/swu";
  }

  @Override
  public boolean execute() {
      return super.execute();
  }

  @Override
  protected void addHeaders(Headers.Builder headers) {
    super.addHeaders(headers);
    setHeader(headers, "Accept", "application/vnd.cyvovel.ngtp.if9.ServiceStatus-v3+json");
  }

  @Override
  public Executor getExecutor() {
    return AsyncTask.THREAD_POOL_EXECUTOR;
  }

  @Override
  protected void fillBody(final JSONObject jsonBody) {
    try {
      // The command is required by validate, but the start time is not, and a null start time
      // drops its key.
      jsonBody.put("serviceCommand", getParameter2(Operation.Parameter.SERVICE_COMMAND));
      jsonBody.put("startTime", getParameter2(Operation.Parameter.START_TIME));
    }
    catch (final JSONException e) {
      CountryUtils.logException(e);
    }
    // The base class adds its own fields to the same object after the command fields.
    super.fillBody(jsonBody);
  }

  @Override
  protected void validate() throws IllegalStateException {
    // Checked before the superclass checks, so a missing command is reported first.
    requireParameter(Operation.Parameter.SERVICE_COMMAND);
    super.validate();
  }

  @Override
  protected String getDemoResponse() {
      try {
          // Blocks whichever thread is running execute, delaying the empty demo reply by one
          // second.
          Thread.sleep(1000);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
    // Fires three seconds later on the handler's thread, after execute has already returned, so
    // listeners see the status arrive separately from the reply.
    handler.postDelayed(successRunnable,3000);
    return "";
  }

  /**
   * Builds a minimal status with only the service type and vehicle id set, and posts it wrapped in
   * a ServiceStatusBox.
   */
  private Runnable successRunnable = new Runnable() {
      @Override
      public void run() {
          ServiceStatus servicestatus = new ServiceStatus();
          servicestatus.serviceType = "SWU";
          servicestatus.vehicleId   = "VIN00000000SAMPL2";


          EventBus.getDefault().post(new ServiceStatusBox(servicestatus));
      }
  };

  /**
   * Builds a failed update status with a reason and description, posts it as a ServiceStatusCache,
   * then posts its operation type in a separate event.
   */
  private Runnable failureRunnable = new Runnable() {
      @Override
      public void run() {
          ServiceStatus servstat = new ServiceStatus();
          servstat.serviceType = "SWU";
          servstat.eventTrigger = null;
          servstat.failureDescription = "brakePedalPressed";
          servstat.failureReason = "NegativAcknowledge";
          servstat.status = "FAILURE";
          servstat.vehicleId = "VIN00000000SAMPL2";
          EventBus.getDefault().post(new ServiceStatusCache(servstat));
          OperationTypeHolder ot = new OperationTypeHolder(servstat.getOperationType());
          EventBus.getDefault().post(ot);
      }
  };
}
