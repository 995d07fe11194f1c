package com.prireto.jaguar.app.services.operations;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;

/**
 * Operation controller.
 */
public interface OperationController {

	/**
	 * The controller runs operations through this service, so it must be set before execute is
	 * called.
	 */
	void setService(OperationService service);

	OperationService getService();

	void execute(Operation operation);

	void start();

	void reset();

	void stop();

	void cancel(Operation operation);

	/**
	 * Ties the controller to one vehicle.
	 */
	void bindVehicle(Vehicle vehicle);

	void pause();

	void resume();

}
