/*
 * Job-queue fallback for starting the poller service: the GCM receiver enqueues an intent here
 * when starting the service directly throws, and the job later starts it from the application
 * context.
 */
package com.prireto.jaguar.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.JobIntentService;

import com.cyvovel.service.ServicePoller;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ServicePollerJobService extends JobIntentService {

	public static final int JOB_ID = 1;

	public static void enqueueWork(Context context, Intent work) {
		// Every enqueued intent uses the same JOB_ID, so all work goes to one job.
		enqueueWork(context, ServicePollerJobService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		Context application = getApplication();
		application.startService(ServicePoller.withPollerComponent(application, intent));
	}
}
