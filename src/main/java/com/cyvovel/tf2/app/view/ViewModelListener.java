/*
 * Callback invoked with the remote command state when a switcher is interacted with.
 */
package com.cyvovel.tf2.app.view;

import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

public interface ViewModelListener {
    public void onSwitcherInteraction(RemoteCommandState remoteCommandState);
}
