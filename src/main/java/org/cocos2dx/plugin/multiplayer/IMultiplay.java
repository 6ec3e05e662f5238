/*
 * Contract a transport fulfils for MultiplayAdapter: radio state and discovery control, connecting
 * and listening, byte sending, and a hook that receives forwarded activity results.
 */
package org.cocos2dx.plugin.multiplayer;

import android.content.Intent;

public interface IMultiplay {
    void startServer();
    void connect(String address);
    String getDevicesPaired();

    boolean isEnabled();
    boolean isDiscoverable();
    void scanDevices();
    void enable();
    void makeDiscoverable();
    void cancelScan();
    void disconnect();

    void sendMessage(byte[] data);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
