/*
 * Declares start, reset and stop calls for a component with a lifecycle.
 */
package com.prireto.jaguar.app.services.operations;

/**
 * Operation lifecycle.
 */
public interface OperationLifecycle {

	void start();

	void reset();

	void stop();

}
