/*
 * Events a transport raises toward MultiplayAdapter, which turns each into a script call;
 * onDeviceSendData carries the cumulative bytes written and the total frame size.
 */
package org.cocos2dx.plugin.multiplayer;

public interface  IMultiplayListener {
    void onDeviceScanned(Device device);
    void onDeviceScanFinished();

    void onDeviceStateUpdate(Device device);
    void onDeviceConnectWith(Device localDevice, Device remoteDevice);
    void onDeviceDisconnectWith(Device localDevice, Device remoteDevice);
    void onDeviceReceivedData(Device fromDevice, byte[] data);
    void onDeviceSendData(Device toDevice, int bytesWrite, int totalBytes);
}
