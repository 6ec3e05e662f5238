package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

/** What the tests and the example share: waiting for other threads, log lines and packets. */
public class TestHelper {
    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public static Hashtable<String, String> info(String key, String value) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put(key, value);
        return info;
    }

    public static String logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }

    public static String waitForLog(final String tag, final String text) throws Exception {
        waitUntil(() -> logged(tag, text) != null);
        return logged(tag, text);
    }

    /** A packet as the peer frames it: the payload's length in four bytes, then the payload. */
    public static byte[] packet(byte[] payload) {
        return ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array();
    }

    public static byte[] readPacket(final InputStream in) throws Exception {
        waitUntil(() -> in.available() > 0);
        DataInputStream data = new DataInputStream(in);
        byte[] payload = new byte[data.readInt()];
        data.readFully(payload);
        return payload;
    }

    /** Keeps the server socket that the game listens on, so that a test can connect a peer. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowListeningAdapter extends ShadowBluetoothAdapter {
        public static BluetoothServerSocket serverSocket;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            return serverSocket;
        }
    }
}
