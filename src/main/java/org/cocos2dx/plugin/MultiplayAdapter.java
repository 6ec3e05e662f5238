/*
 * Bridges the game's script and a multiplayer transport. Each script-facing method takes a JSON
 * string such as {"type":0}, reads its "type", and forwards the call to an IMultiplay. The
 * constructor creates only the Bluetooth transport. Transport events come back through the
 * IMultiplayListener methods, which turn each one into a script function call on the GL thread.
 * The transport choice is held in the shared field currentMultiplay: a request with type 0
 * switches it to Bluetooth, and any other type leaves the previous choice in place.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.plugin.multiplayer.Device;
import org.cocos2dx.plugin.multiplayer.IMultiplay;
import org.cocos2dx.plugin.multiplayer.IMultiplayListener;
import org.cocos2dx.plugin.multiplayer.bluetooth.MultiplayViaBluetooth;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiplayAdapter implements PluginListener, IMultiplayListener {
	/**
	 * Holds the most recently constructed adapter, which the static sendData goes through, so an
	 * adapter must be constructed before sendData is called.
	 */
	static MultiplayAdapter ins;

	public static final int TYPE_BLUETOOTH  = 0;
	public static final int TYPE_WIFI       = 1;
	public static final int TYPE_TCPIP      = 2;

	/**
	 * Connection status codes; NetThread stores E_CONNECT_FAILED, E_PROTOCOL_INCOMPATIBLE or
	 * E_CONNECTION_CLOSED into Device.state when a connection thread ends.
	 */
	public static final int E_CONNECT_FAILED        =   1;
	public static final int E_PROTOCOL_INCOMPATIBLE =   2;
	public static final int E_CONNECTION_CLOSED     =   3;
	public static final int E_THREAD_NULL           =   4;
	public static final int E_START_LISTENING_FAILED = 5;
	public static final int E_CONNECTED = 6;
	public static final int E_LISTENNING = 7;
	public static final int E_NOT_AVAIABLE = 1000;


	Context mContext;
	public final int PluginType = 5;

	/**
	 * The transport that the untyped calls (sendMessage, sendMessageAsync, onActivityResult) go
	 * to; it starts as Bluetooth and is reassigned by every typed request with type 0.
	 */
	IMultiplay currentMultiplay = null;

	IMultiplay btMultiplay;
	IMultiplay wifiMultiplay;

	/**
	 * A single worker thread, so queued sends never run in parallel with each other.
	 */
	private final ExecutorService sendThread = Executors.newSingleThreadExecutor();

	public MultiplayAdapter(Context context) {
		this.mContext = context;
		ins = this;
		// Registering for lifecycle callbacks is how activity results reach onActivityResult and
		// then the transport.
		PluginWrapper.addListener(this);


		btMultiplay = new MultiplayViaBluetooth(mContext, this);
		currentMultiplay = btMultiplay;
	}

	/**
	 * For example {"type":0} selects Bluetooth and starts listening; malformed JSON or a missing
	 * "type" throws JSONException, which is only printed, so nothing starts and the caller is not
	 * told.
	 */
	public void startServer(String info) {
		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}

			if(currentMultiplay != null) {
				currentMultiplay.startServer();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Needs both "type" and "address"; if "address" is missing, getString throws before connect
	 * runs, and the failure is only printed.
	 */
	public void connect(String info) {
		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}
			if(currentMultiplay != null) {
				currentMultiplay.connect(jsonObj.getString("address"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other requests, this one does not change currentMultiplay; any type other than 0,
	 * and any parse failure, yields the empty JSON array "[]".
	 */
	public String getDevicesPaired(String info) {
		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				return btMultiplay.getDevicesPaired();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "[]";
	}

	/**
	 * Returns false both when parsing fails and when no transport is selected, so a false result
	 * does not tell these cases apart.
	 */
	public boolean isEnabled(String info) {
		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}
			if(currentMultiplay != null) {
				return currentMultiplay.isEnabled();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isDiscoverable(String info)
	{
		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}
			if(currentMultiplay != null) {
				return currentMultiplay.isDiscoverable();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void scanDevices(String info) {
		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}
			if(currentMultiplay != null) {
				currentMultiplay.scanDevices();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void enable(String info) {

		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}

			if(currentMultiplay != null) {
				currentMultiplay.enable();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void makeDiscoverable(String info) {

		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}

			if(currentMultiplay != null) {
				currentMultiplay.makeDiscoverable();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	public void cancelScanDevice(String info) {

		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}

			if(currentMultiplay != null) {
				currentMultiplay.cancelScan();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void disconnect(String info) {

		try {
			JSONObject jsonObj = new JSONObject(info);
			int type = jsonObj.getInt("type");
			if(type == TYPE_BLUETOOTH) {
				currentMultiplay = btMultiplay;
			}

			if(currentMultiplay != null) {
				currentMultiplay.disconnect();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the caller's thread and drops the data when no transport is selected.
	 */
	public void sendMessage(byte[] data) {
		if(currentMultiplay != null) {
			currentMultiplay.sendMessage(data);
		}
	}

	public static void sendData(byte[] data) {
		ins.sendMessage(data);
	}

	/**
	 * The transport is read when the task runs, not when it is queued, so a type switch in between
	 * sends the data over the newly chosen transport.
	 */
	public void sendMessageAsync(final byte[] data) {
		// use one thread, so that the messages leave in the order they came
		sendThread.execute(new Runnable() {
			@Override
			public void run() {
				if(currentMultiplay != null) {
					currentMultiplay.sendMessage(data);
				}
			}
		});
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the transport but ignores its answer and returns false.
		if(currentMultiplay != null)
			currentMultiplay.onActivityResult(requestCode, resultCode, data);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
			grantResults) {

	}

	// Each multiplayer event reaches the game's script as a call to the function of its name, on
	// the GL thread where the script runs.
	private static void evalOnGLThread(final String script) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	@Override
	public void onDeviceScanned(Device device) {
		// Device.toString yields a JSON object, so the script receives an object literal, e.g.
		// onDeviceScanned({"type":0,"name":"...",...});.
		evalOnGLThread("onDeviceScanned(" + device + ");");
	}

	@Override
	public void onDeviceScanFinished() {
		evalOnGLThread("onDeviceScanFinished();");
	}

	@Override
	public void onDeviceStateUpdate(Device device) {
		evalOnGLThread("onDeviceStateUpdate(" + device + ");");
	}

	@Override
	public void onDeviceConnectWith(Device localDevice, Device remoteDevice) {
		evalOnGLThread("onDeviceConnectWith(" + localDevice + ", " + remoteDevice + ");");
	}

	@Override
	public void onDeviceDisconnectWith(Device localDevice, Device remoteDevice) {
		evalOnGLThread("onDeviceDisconnectWith(" + localDevice + ", " + remoteDevice + ");");
	}

	@Override
	public void onDeviceReceivedData(Device fromDevice, byte[] data) {
		// Data is Base64-encoded without line breaks and placed inside single quotes; the Base64
		// alphabet has no quote character, so the literal stays intact. For example, bytes 01 02
		// 03 arrive as 'AQID'.
		evalOnGLThread("onDeviceReceivedData(" + fromDevice + ", '" + Base64.encodeToString(data, Base64.NO_WRAP) + "');");
	}

	@Override
	public void onDeviceSendData(Device toDevice, int bytesWrite, int totalBytes) {
		// bytesWrite is cumulative within one frame: a 1000-byte message (1004 bytes with its
		// header) is reported as 512 of 1004, then 1004 of 1004.
		evalOnGLThread("onDeviceSendData(" + toDevice + ", " + bytesWrite + ", " + totalBytes + ");");
	}
}
