/*
 * Drives MultiplayAdapter with type 0, which it hands to MultiplayViaBluetooth, over Robolectric's
 * Bluetooth shadows, and checks the script calls logged under Cocos2dxJavascriptJavaBridge.
 * TestHelper's shadow adapter keeps the server socket so a test can connect the peer, and packets
 * are framed with packet and read back with readPacket. Connection threads post their results, so
 * checks wait with waitForLog, which idles the main looper between polls.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.TestHelper.packet;
import static org.cocos2dx.plugin.TestHelper.readPacket;
import static org.cocos2dx.plugin.TestHelper.waitForLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.plugin.multiplayer.bluetooth.MultiplayViaBluetooth;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHelper.ShadowListeningAdapter.class)
public class MultiplayAdapterTest {
    private static final String BT = "{\"type\":0}";
    private static final String SCRIPT = "Cocos2dxJavascriptJavaBridge";

    private Activity activity;
    private BluetoothAdapter bluetooth;
    private BluetoothDevice peer;
    private MultiplayAdapter multiplay;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Enabled so the adapter's calls behave as on a device with Bluetooth on.
        shadowOf(bluetooth).setEnabled(true);
        // A fixed peer; its address and the name "Peer" appear in the scan and paired-device JSON.
        peer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
        multiplay = new MultiplayAdapter(activity);
    }

    /** The game hosts, and the peer joins it; returns the peer's end of the connection. */
    private BluetoothSocket hostAndJoin() throws Exception {
        multiplay.startServer(BT);
        // Waits for the listening update: listenUsingRfcommWithServiceRecord runs before it, so
        // the shadow's serverSocket is set by then.
        waitForLog(SCRIPT, "\"isServer\":true,\"isConnected\":false,\"isDiscoverable\":false,\"state\":7}");
        // Connecting the peer makes the blocked accept return; the peer's end is returned for the
        // test to write and read.
        BluetoothSocket socket = shadowOf(TestHelper.ShadowListeningAdapter.serverSocket).deviceConnected(peer);
        assertTrue(waitForLog(SCRIPT, "onDeviceConnectWith(").contains("\"address\":\"00:11:22:33:44:55\""));
        return socket;
    }

    @Test
    public void hostedGameTakesPeersPacketAndSendsOne() throws Exception {
        BluetoothSocket socket = hostAndJoin();

        // The script gets the payload as Base64, 'aGVsbG8=' for "hello".
        shadowOf(socket).getInputStreamFeeder().write(packet("hello".getBytes()));
        assertTrue(waitForLog(SCRIPT, "onDeviceReceivedData(").endsWith(", 'aGVsbG8=');"));

        multiplay.sendMessage("hi".getBytes());
        assertArrayEquals("hi".getBytes(), readPacket(shadowOf(socket).getOutputStreamSink()));
        assertTrue(waitForLog(SCRIPT, "onDeviceSendData(").endsWith(", 6, 6);"));
    }

    @Test
    public void joinedGameExchangesPackets() throws Exception {
        multiplay.connect("{\"type\":0,\"address\":\"00:11:22:33:44:55\"}");
        assertTrue(waitForLog(SCRIPT, "onDeviceConnectWith(").contains("\"isServer\":false,\"isConnected\":true,\"isDiscoverable\":false,\"state\":6}"));
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(MultiplayViaBluetooth.SERVICE_UUID);

        // The static send and the async send both go over the one connection, and the peer reads
        // them in that order.
        MultiplayAdapter.sendData("there".getBytes());
        multiplay.sendMessageAsync("!".getBytes());
        assertArrayEquals("there".getBytes(), readPacket(shadowOf(socket).getOutputStreamSink()));
        assertArrayEquals("!".getBytes(), readPacket(shadowOf(socket).getOutputStreamSink()));

        shadowOf(socket).getInputStreamFeeder().write(packet("go".getBytes()));
        assertTrue(waitForLog(SCRIPT, "onDeviceReceivedData(").endsWith(", 'Z28=');"));
    }

    @Test
    public void packetArrivingInPiecesIsReceivedWhole() throws Exception {
        BluetoothSocket socket = hostAndJoin();
        // 700 bytes framed to 704: the first 300 bytes hold the length and 296 payload bytes, the
        // rest arrives later, and the script must still get one whole packet.
        byte[] payload = new byte[700];
        Arrays.fill(payload, (byte) 7);
        byte[] framed = packet(payload);

        shadowOf(socket).getInputStreamFeeder().write(framed, 0, 300);
        // The pause lets the reader see the first part on its own before the rest arrives.
        Thread.sleep(50);
        shadowOf(socket).getInputStreamFeeder().write(framed, 300, framed.length - 300);

        String received = waitForLog(SCRIPT, "onDeviceReceivedData(");
        assertTrue(received.endsWith(", '" + Base64.encodeToString(payload, Base64.NO_WRAP) + "');"));
    }

    @Test
    public void disconnectEndsConnectionAndNothingIsLeftToSendOn() throws Exception {
        hostAndJoin();
        // Cleared so the waits below match only what the disconnect causes.
        ShadowLog.clear();

        multiplay.disconnect(BT);
        waitForLog(SCRIPT, "onDeviceDisconnectWith(");
        waitForLog(SCRIPT, "\"isConnected\":false,\"isDiscoverable\":false,\"state\":3}");

        // With the connection gone sendMessage has nothing to write on; the wait below is for the
        // state update that report causes.
        multiplay.sendMessage("late".getBytes());
        waitForLog(SCRIPT, "\"state\":4}");
    }

    @Test
    public void listsPairedDevices() throws Exception {
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(peer));

        JSONObject device = new JSONArray(multiplay.getDevicesPaired(BT)).getJSONObject(0);
        assertEquals("Peer", device.getString("name"));
        assertEquals("00:11:22:33:44:55", device.getString("address"));
        // Another type than 0 gives an empty list here.
        assertEquals("[]", multiplay.getDevicesPaired("{\"type\":1}"));
    }

    @Test
    public void scanReportsFoundDeviceAndEndUntilCancelled() throws Exception {
        multiplay.scanDevices(BT);
        assertTrue(bluetooth.isDiscovering());

        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Idling the main looper delivers both broadcasts to the scan receiver.
        shadowOf(Looper.getMainLooper()).idle();
        waitForLog(SCRIPT, "onDeviceScanned({\"type\":0,\"name\":\"Peer\",\"address\":\"00:11:22:33:44:55\"");
        waitForLog(SCRIPT, "onDeviceScanFinished();");

        multiplay.cancelScanDevice(BT);
        assertFalse(bluetooth.isDiscovering());
    }

    @Test
    public void enableAndDiscoverableRequestsAndTheirResults() throws Exception {
        ShadowActivity screen = shadowOf(activity);
        // Starts disabled so isEnabled is false until the request is answered.
        shadowOf(bluetooth).setEnabled(false);
        assertFalse(multiplay.isEnabled(BT));

        multiplay.enable(BT);
        Intent request = screen.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // A refused request sends a state update; then Bluetooth is turned on and a granted result
        // re-reads the local device.
        multiplay.onActivityResult(MultiplayViaBluetooth.REQUEST_ENABLE, Activity.RESULT_CANCELED, null);
        waitForLog(SCRIPT, "\"state\":1000}");
        shadowOf(bluetooth).setEnabled(true);
        multiplay.onActivityResult(MultiplayViaBluetooth.REQUEST_ENABLE, Activity.RESULT_OK, null);
        waitForLog(SCRIPT, "\"isDiscoverable\":false,\"state\":3}");
        assertTrue(multiplay.isEnabled(BT));

        assertFalse(multiplay.isDiscoverable(BT));
        multiplay.makeDiscoverable(BT);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, screen.getNextStartedActivityForResult().intent.getAction());
        // Set so that isDiscoverable, which asks the adapter, answers true afterward.
        shadowOf(bluetooth).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        // 120 stands for the granted duration; any result other than RESULT_CANCELED marks the
        // device discoverable.
        multiplay.onActivityResult(MultiplayViaBluetooth.REQUEST_DISCOVERABLE, 120, null);
        waitForLog(SCRIPT, "\"isDiscoverable\":true,\"state\":3}");
        assertTrue(multiplay.isDiscoverable(BT));
    }
}
