/*
 * Mutable state of one multiplayer endpoint; toString turns it into the JSON object passed to
 * script callbacks, leaving out remoteDevice. New devices default to Bluetooth with state
 * E_CONNECTION_CLOSED.
 */
package org.cocos2dx.plugin.multiplayer;

import org.cocos2dx.plugin.MultiplayAdapter;
import org.json.JSONObject;

public class Device {
	public int type = MultiplayAdapter.TYPE_BLUETOOTH;
	public String name = "";
	public String address = "";
	public boolean isServer = false;
	public boolean isConnected = false;
	public boolean isDiscoverable = false;
	public int state = MultiplayAdapter.E_CONNECTION_CLOSED;
	public Device remoteDevice = null;

	@Override
	public String toString() {
		JSONObject jso = new JSONObject();

		try {
			jso.put("type", type);
			jso.put("name", name);
			jso.put("address", address);
			jso.put("isServer", isServer);
			jso.put("isConnected", isConnected);
			jso.put("isDiscoverable", isDiscoverable);
			jso.put("state", state);
		} catch (Exception e) {

		}

		return jso.toString();
	}

}
