/*
 * Callback that a built Command runs from its rollback method.
 */
package com.prireto.jaguar.app.models.service;

public interface RollbackAction {

    void rollback();
}
