/*
 * Callback that a built Command runs from its execute method.
 */
package com.prireto.jaguar.app.models.service;

public interface ExecuteAction {

    void execute();
}
