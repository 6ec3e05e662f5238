/*
 * Links two devices for a game over Bluetooth RFCOMM through the default adapter, and keeps one
 * Device record for the local side that is passed to the listener when its state changes.
 * startServer and connect first stop any current link, then start a BluetoothThread that accepts
 * one peer or connects to the peer's game on the shared service UUID before calling
 * manageConnection. sendMessage writes through that thread only while the record says connected.
 * Scanning registers one broadcast receiver on first use and forwards found devices and the end of
 * discovery. enable and makeDiscoverable launch system requests whose results must come back
 * through onActivityResult with the same request codes.
 */
package org.cocos2dx.plugin.multiplayer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;

import org.cocos2dx.plugin.MultiplayAdapter;
import org.cocos2dx.plugin.multiplayer.Device;
import org.cocos2dx.plugin.multiplayer.IMultiplay;
import org.cocos2dx.plugin.multiplayer.IMultiplayListener;
import org.cocos2dx.plugin.multiplayer.NetThread;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multiplayer over Bluetooth RFCOMM: one connection at a time, either hosting the game (server) or
 * joining one (client). Every change of the local device is reported to the listener.
 */
public class MultiplayViaBluetooth implements IMultiplay {
    /**
     * Names the host's service record; the joining side matches only on the UUID below, so both
     * ends must use the same UUID.
     */
    public static final String SERVICE_NAME = "CocosMultiplay";
    public static final UUID SERVICE_UUID = UUID.fromString("5310ccd3-b739-4e8e-816d-17d63e395b36");

    /**
     * onActivityResult answers only for these two codes and returns false for any other, so a
     * caller can pass the result on elsewhere.
     */
    public static final int REQUEST_ENABLE = 7001;
    public static final int REQUEST_DISCOVERABLE = 7002;

    /**
     * Upper bound for the join in stopConnection; if the thread has not ended by then,
     * stopConnection returns anyway with mConnection already null.
     */
    private static final long STOP_TIMEOUT_MS = 2000;

    /**
     * enable and makeDiscoverable cast this to Activity, so those two need an Activity; scanning
     * registers its receiver on it.
     */
    private final Context mContext;
    private final IMultiplayListener mListener;
    /**
     * Null when the device has no Bluetooth; the constructor then marks the record E_NOT_AVAIABLE,
     * and isEnabled and isDiscoverable test for null.
     */
    private final BluetoothAdapter mAdapter;
    /**
     * The one local record: BluetoothThread gets it through its constructor, so what the thread
     * writes lands in the same object the listener is given.
     */
    private final Device mLocalDevice = new Device();
    /**
     * The current link or null; stopConnection clears it before cancelling, and sendMessage reads
     * it once into a local.
     */
    private BluetoothThread mConnection = null;
    /**
     * Built and registered on the first scan only, so later scans reuse it.
     */
    private BroadcastReceiver mScanReceiver = null;

    public MultiplayViaBluetooth(Context context, IMultiplayListener listener) {
        mContext = context;
        mListener = listener;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            mLocalDevice.state = MultiplayAdapter.E_NOT_AVAIABLE;
        } else {
            readLocalDevice();
        }
    }

    /**
     * The name falls back to an empty string so the record never holds a null name; called at
     * construction and after the user agrees to enable Bluetooth.
     */
    private void readLocalDevice() {
        mLocalDevice.name = mAdapter.getName() == null ? "" : mAdapter.getName();
        mLocalDevice.address = mAdapter.getAddress();
        mLocalDevice.isDiscoverable = isDiscoverable();
    }

    /**
     * The record is changed before the listener is called, so the listener sees the new state.
     */
    private void setState(int state) {
        mLocalDevice.state = state;
        mListener.onDeviceStateUpdate(mLocalDevice);
    }

    /**
     * Copies only name and address; the state flags keep their defaults, and a null name becomes
     * an empty string.
     */
    private static Device toDevice(BluetoothDevice bluetoothDevice) {
        Device device = new Device();
        device.name = bluetoothDevice.getName() == null ? "" : bluetoothDevice.getName();
        device.address = bluetoothDevice.getAddress();
        return device;
    }

    @Override
    public void startServer() {
        // Stops any old link first so its sockets are closed and its thread ended before a new
        // listen on the same UUID.
        stopConnection();
        try {
            BluetoothServerSocket serverSocket = mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
            // Set before the thread exists: the thread marks the connected peer with the opposite
            // value of this flag.
            mLocalDevice.isServer = true;
            mConnection = new BluetoothThread(serverSocket, null, null);
            // Reported before start, so the listener hears of listening before any connect event
            // the thread sends.
            setState(MultiplayAdapter.E_LISTENNING);
            mConnection.start();
        } catch (IOException e) {
            // On a failed listen mConnection stays null and isServer stays true.
            setState(MultiplayAdapter.E_START_LISTENING_FAILED);
        }
    }

    @Override
    public void connect(String address) {
        stopConnection();
        // An ongoing discovery slows a connection attempt, so it is stopped first.
        mAdapter.cancelDiscovery();
        try {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException; it and a
            // failed socket creation both end in E_CONNECT_FAILED.
            BluetoothDevice device = mAdapter.getRemoteDevice(address);
            mLocalDevice.isServer = false;
            mConnection = new BluetoothThread(null, device.createRfcommSocketToServiceRecord(SERVICE_UUID), device);
            // No state is set here; the thread reports E_CONNECTED itself once socket.connect()
            // returns.
            mConnection.start();
        } catch (IOException | IllegalArgumentException e) {
            setState(MultiplayAdapter.E_CONNECT_FAILED);
        }
    }

    @Override
    public String getDevicesPaired() {
        JSONArray devices = new JSONArray();
        // Each bonded device goes through toDevice and Device.toString into a JSON object; one
        // whose text fails to parse is printed and skipped, and no bonded devices gives "[]".
        for (BluetoothDevice device : mAdapter.getBondedDevices()) {
            try {
                devices.put(new JSONObject(toDevice(device).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return devices.toString();
    }

    @Override
    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    @Override
    public boolean isDiscoverable() {
        // Only SCAN_MODE_CONNECTABLE_DISCOVERABLE counts; a connectable-only adapter is reported
        // as not discoverable.
        return mAdapter != null && mAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    @Override
    public void scanDevices() {
        if (mScanReceiver == null) {
            mScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter holds just two actions, so anything that is not ACTION_FOUND is
                    // taken as the end of discovery.
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        mListener.onDeviceScanned(toDevice(device));
                    } else {
                        mListener.onDeviceScanFinished();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mContext.registerReceiver(mScanReceiver, filter);
        }
        // Runs on every call, even when the receiver was already registered.
        mAdapter.startDiscovery();
    }

    /**
     * Needs mContext to be an Activity; the answer arrives in onActivityResult with
     * REQUEST_ENABLE.
     */
    @Override
    public void enable() {
        ((Activity) mContext).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
    }

    @Override
    public void makeDiscoverable() {
        ((Activity) mContext).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), REQUEST_DISCOVERABLE);
    }

    @Override
    public void cancelScan() {
        mAdapter.cancelDiscovery();
    }

    @Override
    public void disconnect() {
        stopConnection();
    }

    @Override
    public void sendMessage(byte[] data) {
        // Read once so a stopConnection on another thread, between the check and the write, cannot
        // leave a null to write through.
        BluetoothThread connection = mConnection;
        // A thread that is still listening or connecting is not yet connected, so it also gets
        // E_THREAD_NULL and nothing is sent.
        if (connection == null || !mLocalDevice.isConnected) {
            setState(MultiplayAdapter.E_THREAD_NULL);
            return;
        }
        connection.writePacket(data);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Granted: the local device is re-read and the state becomes E_CONNECTION_CLOSED; refused:
        // E_NOT_AVAIABLE. Either way the listener is told below.
        if (requestCode == REQUEST_ENABLE) {
            if (resultCode == Activity.RESULT_OK) {
                readLocalDevice();
                mLocalDevice.state = MultiplayAdapter.E_CONNECTION_CLOSED;
            } else {
                mLocalDevice.state = MultiplayAdapter.E_NOT_AVAIABLE;
            }
        } else if (requestCode == REQUEST_DISCOVERABLE) {
            // The discoverable request answers with the duration, or RESULT_CANCELED when refused.
            mLocalDevice.isDiscoverable = resultCode != Activity.RESULT_CANCELED;
        } else {
            // Other request codes change nothing and notify no one.
            return false;
        }
        mListener.onDeviceStateUpdate(mLocalDevice);
        return true;
    }

    /** Cancels the connection and waits for its thread to report the end. */
    private void stopConnection() {
        // Cleared before cancel so sendMessage finds no connection while the old one shuts down.
        BluetoothThread connection = mConnection;
        mConnection = null;
        if (connection != null) {
            connection.cancel();
            try {
                connection.join(STOP_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared, for the
                // caller's thread to see.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The connection's thread: hosting, it accepts one peer on the server socket; joining, it
     * connects the socket. Then it exchanges packets until the connection ends.
     */
    private class BluetoothThread extends NetThread {
        /**
         * Null when joining; socket is then given by the constructor, while when hosting it stays
         * null until accept returns.
         */
        private final BluetoothServerSocket serverSocket;
        /**
         * Volatile because runIO writes it on the connection thread while cancel reads it from
         * another thread.
         */
        private volatile BluetoothSocket socket;
        private BluetoothDevice peer;
        /**
         * Lets runIO tell an IOException caused by cancel() from a real failure.
         */
        private volatile boolean cancelled = false;

        /** Hosting: a server socket; joining: the socket to the peer's game and the peer. */
        BluetoothThread(BluetoothServerSocket serverSocket, BluetoothSocket socket, BluetoothDevice peer) {
            // Passes the shared local record and the listener on to NetThread.
            super(mLocalDevice, mListener);
            this.serverSocket = serverSocket;
            this.socket = socket;
            this.peer = peer;
        }

        @Override
        protected void runIO() throws IOException {
            try {
                if (serverSocket != null) {
                    // Blocks until one peer connects; the server socket is closed right after, so
                    // no second peer is accepted.
                    socket = serverSocket.accept();
                    serverSocket.close();
                    peer = socket.getRemoteDevice();
                } else {
                    socket.connect();
                }
                // Framing is a four-byte length and then the payload, as the tests' packet and
                // readPacket helpers show.
                packetInputStream = new PacketInputStream(socket.getInputStream());
                packetOutputStream = new PacketOutputStream(socket.getOutputStream());
                // The peer is known from the constructor when joining and from the accepted socket
                // when hosting.
                Device remote = toDevice(peer);
                remote.isServer = !netDevice.isServer;
                remote.isConnected = true;
                netDevice.remoteDevice = remote;
                netDevice.isConnected = true;
                // The record is fully updated before both callbacks, so each sees the connected
                // state.
                netDevice.state = MultiplayAdapter.E_CONNECTED;
                multiplayListener.onDeviceConnectWith(netDevice, remote);
                multiplayListener.onDeviceStateUpdate(netDevice);
                // An IOException from the exchange leaves through the catch below, swallowed only
                // when cancel() caused it.
                manageConnection();
            } catch (IOException e) {
                // A connection ended by cancel() is closed, not failed.
                if (!cancelled) {
                    throw e;
                }
            }
        }

        @Override
        public void cancel() {
            // Set before the sockets are closed, so the IOException that closing raises in a
            // blocked accept, connect or read is swallowed.
            cancelled = true;
            close(serverSocket);
            close(socket);
            // Also ends a read or an accept that closing does not unblock.
            interrupt();
        }

        /**
         * Skips null, which is serverSocket when joining and socket when hosting before accept,
         * and prints a failed close instead of throwing.
         */
        private void close(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
