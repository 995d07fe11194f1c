package com.cyvovel.tf2.service.engine.listener;

/**
 * Callbacks for remote engine control
 */
public interface EngineListener {

    /**
     * use when engine is turned off
     */
    void onEngineStop();

    /**
     * use to trigger engine start/ stop
     */
    void onEngineEvent(String engineType);

    /**
     * is start engine allowed
     */
    boolean isStartAllowed();

    /**
     * is stop engine allowed
     */
    boolean isStopAllowed();

    /**
     * Lifecycle hook forwarded from the hosting view.
     */
    void onResume();

    void onPause();
}
