/*
 * Lets a view be activated and told whether the activation came from the interface.
 */
package com.cyvovel.tf2.app.view;

public interface Activatable {
    public void activate();
    public void setActivatedFromInterface(boolean interfaceActivation);
}
