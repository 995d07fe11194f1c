/*
 * Declares a controller that holds an OperationService as its strategy, drives that strategy
 * through start, complete and restart, and handles vehicle selection, status checks, token refresh
 * and refresh requests for operations.
 */
package com.prireto.jaguar.app.services.operations;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;

/**
 * Operation controller.
 */
public interface OperationController {

	void setStrategy(OperationService service);

	OperationService getStrategy();

	void checkVehicleStatus(Operation operation);

	void startStrategy();

	void resetRefresh();

	void completeStrategy();

	void scheduleTokenRefresh(Operation operation);

	void selectVehicle(Vehicle vehicle);

	void requestRefresh();

	void restartStrategy();

}
