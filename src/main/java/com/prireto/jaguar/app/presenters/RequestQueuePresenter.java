/*
 * Runs a list of TimeSource requests one at a time and starts the next one only after the current
 * operation reports back. Three flags, set by the API, refresher and poller connection callbacks
 * and cleared in onResume, must all be true before anything starts; until then the queue only
 * marks itself as waiting, and tryProcess resumes it. Results arrive in submit and
 * submitWithCallback, directly or through the EventBus while it is registered between onResume and
 * onStop. They are first forwarded to the wrapped presenter and then matched by operation id
 * against the current request to advance the queue.
 */
package com.prireto.jaguar.app.presenters;

import android.app.Activity;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.contracts.TimeSource;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.views.contracts.BaseView;
import com.cyvovel.tf2.events.OperationResult;

import java.util.List;

import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

public abstract class RequestQueuePresenter<T extends BaseView> extends ServicePresenter<T> {


	private static final String TAG4 = "RequestQueue";
    /**
     * Set when a health-status result, or a cancel of the current operation, means the queue must
     * wait for a start or failure event of this type before moving on.
     */
    private Operation.Type mCurrentOperationType = null;

    private ServicePresenter<T> presenter;
    private boolean activityStarted;
    private boolean activityResumed;
    private boolean activityCreated;

    protected abstract Activity getHostActivity();

    public RequestQueuePresenter(ServicePresenter<T> presenter) {
        activityStarted = false;
        activityResumed = false;
        activityCreated = false;
        this.presenter = presenter;
        Timber.d("RequestQueuePresenter was created for instance " + getPresenterName());
    }

    private String getPresenterName() {
        return presenter == null ? "nullable" : presenter.getClass().getSimpleName();
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    private List<TimeSource> mRequests;

    private boolean mWaitingServiceBounding;

    private TimeSource mCurrentRequest;

    /**
     * Id returned by the current request's computeDelay; 0 means no request is running.
     */
    private long mCurrentOperationId;
    /**
     * Id of a failure that did not match the current id when it arrived, for instance an error
     * delivered before computeDelay had returned.
     */
    private long mLastFailedOperationId;

    public boolean startRequests(List<TimeSource> result) {
        mRequests = result;
        return processNextRequest();
    }

    private boolean isReady() {
        return activityStarted && activityResumed && activityCreated;
    }


    private boolean processNextRequest() {
        // Not all three connections are up, so the work is remembered and true is returned, which
        // lets callers see it as pending.
        if (!isReady()) {
            mWaitingServiceBounding = true;
            return true;
        }
        boolean isFound = false;
        if (mRequests != null && mRequests.size() > 0) {
            mCurrentRequest = mRequests.get(0);
            // Starts the head request, passing getLastSyncTime() as its related listener id.
            mCurrentOperationId = mCurrentRequest.computeDelay(getLastSyncTime());


            // If the error for this operation already arrived during computeDelay, the queue stops
            // and reports failure instead of waiting for a result that has already come. E.g.
            // computeDelay returns 42 after submitWithCallback has already stored 42 as
            // mLastFailedOperationId.
            if(mLastFailedOperationId == mCurrentOperationId) {
                Timber.d("Error was handled while executing this operation");
                clearCurrentRequest();
                onFailed();
            }
            else {
                isFound = true;
            }
        } else {
            // An empty or missing list means every request is done.
            onCompleted();
        }
        return isFound;
    }

    private void clearCurrentRequest() {
        mCurrentRequest = null;
        mCurrentOperationId = 0;
    }

    /**
     * All requests in collection have been processed.
     */
    protected void onCompleted() {
        Timber.d("onCompleted for instance " + getPresenterName());
    }

    protected void onFailed() {
        Timber.d("onFailed for instance " + getPresenterName());
    }

    public void onEvent(OperationResult result) {
        submitWithCallback(result.getOperation(), result.getApiError());
    }

    @Override
    public void submit(Operation operation) {

        if (presenter != null) {
            presenter.submit(operation);
        }

        // Results of other operations are only forwarded; the queue advances only for the current
        // id.
        if (operation.getId() == mCurrentOperationId) {
            // For health status the request stays current: its vin and type are kept, and the
            // queue advances only when onOperationStarted reports this type.
            if (operation.is(Operation.Type.VEHICLE_HEALTH_STATUS)) {
                vin = operation.getRelatedServiceId();
                mCurrentOperationType = operation.getType();
            } else {
                if (mCurrentRequest != null) {
                    mRequests.remove(mCurrentRequest);
                }
                clearCurrentRequest();
                processNextRequest();
            }
        }
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType errorType) {

        if (presenter != null) {
            presenter.submitWithCallback(operation, errorType);
        }

        // A failure of the current request still removes it and moves on to the next one, so one
        // failed request does not halt the queue.
        if (operation.getId() == mCurrentOperationId) {
            if (mCurrentRequest != null) {
                mRequests.remove(mCurrentRequest);
            }
            clearCurrentRequest();
            processNextRequest();
        } else {
            mLastFailedOperationId = operation.getId();
        }
    }

    public boolean isProcessing() {
        return (mWaitingServiceBounding || mCurrentOperationId != 0 || mCurrentRequest != null);
    }

    public void onResume() {
        registerBus();
        // The flags are reset because onStart sets up the connections again, and each connection
        // callback sets its own flag once more.
        activityStarted = false;
        activityResumed = false;
        activityCreated = false;
        super.onStart((OnStartEvent) null);
        boolean isWorking = isProcessing();
        logProcessingState();
        // Pending work is marked as waiting so that tryProcess restarts it once all connections
        // are back; processNextRequest then calls computeDelay on the head request again.
        if(isWorking){
            mWaitingServiceBounding = true;
        }
    }

    public void logProcessingState() {
        Timber.d("isProcessing: " + "mWaitingServiceBounding = " + mWaitingServiceBounding +
                ", mCurrentOperationId = " + mCurrentOperationId +
                ", mCurrentRequest != null = " + (mCurrentRequest != null)
        );
    }

    public void onStop() {
        unregisterBus();
        super.onStop((OnStopEvent) null);
    }

    @Override
    protected void onRefresherConnected() {
        super.onRefresherConnected();
        activityResumed = true;
        tryProcess();
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();
        activityStarted = true;
        tryProcess();
    }

    @Override
    protected void onPollerConnected() {
        super.onPollerConnected();
        activityCreated = true;
        tryProcess();
    }

    private void tryProcess(){
        if(isReady()) {
            logProcessingState();

            // Resumes only when work is pending, so an idle or finished queue is not restarted on
            // reconnect.
            if(isProcessing()) {
                mWaitingServiceBounding = false;
                processNextRequest();
            }
        }
    }

    @Override
    public void onOperationStarted(Operation.Type operationType) {
        // The awaited operation has started, and that counts as completion of the current request.
        if (operationType == mCurrentOperationType) {
            mCurrentOperationType = null;
            if (mCurrentRequest != null) {
                mRequests.remove(mCurrentRequest);
            }
            clearCurrentRequest();
            processNextRequest();
        }
    }

    @Override
    public void onOperationFailed(Operation.Type operationType, String error)  {
        super.onOperationFailed(operationType, error);
        // A failure of the awaited type stops the queue, and the request stays in the list.
        if (operationType == mCurrentOperationType) {
            clearCurrentRequest();
            onFailed();
        }
    }

    @Override
    public void onOperationFinished(Operation.Type operationType) {

    }

    @Override
    public void cancel2(Operation operation) {
        super.cancel2(operation);
        // Cancelling the current operation makes the queue wait for a start or failure event of
        // that operation's type.
        if(operation.getId() == mCurrentOperationId){
            mCurrentOperationType = operation.getType();
        }
    }

    @Override
    public void submitWithPayload(Operation operation, String error) {
        // Any payload error ends the current request and reports failure.
        clearCurrentRequest();
        onFailed();
    }

    @Override
    protected Activity getActivity() {
        return getHostActivity();
    }

    /**
     * Stops tracking the current request without removing it from the list; onFailed is called
     * only when isFailed is true.
     */
    public void cancelRequest(boolean isFailed) {
        clearCurrentRequest();
        if(isFailed) {
            onFailed();
        }
    }
}
