/*
 * Base thread for one connection. run calls the subclass's runIO and, however that ends, reports
 * the disconnect, marks the device as not connected with a status code, and reports the new state.
 * Messages are framed as a 4-byte big-endian length followed by the payload. PacketOutputStream
 * writes a frame in chunks of at most 512 bytes, with a progress callback after each chunk.
 * PacketInputStream reads the header, then the payload in chunks, and manageConnection hands each
 * payload to the listener until the stream ends.
 */
package org.cocos2dx.plugin.multiplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.nio.ByteBuffer;

import org.cocos2dx.plugin.MultiplayAdapter;

public abstract class NetThread extends Thread {
    /**
     * Limits only the chunk size for reads and writes, not the size of a message.
     */
    private static final int maxPacketSize = 512;
    protected IMultiplayListener multiplayListener;
    protected Device netDevice;

    public PacketInputStream packetInputStream;
    public PacketOutputStream packetOutputStream;

    public NetThread(Device device, IMultiplayListener listener) {
        multiplayListener = listener;
        netDevice = device;
    }

    protected abstract void runIO() throws IOException;

    protected void manageConnection() throws IOException
    {
        // Returns at once unless both streams are set, so a subclass must assign them before
        // calling this.
        if(packetInputStream == null || packetOutputStream == null)
            return;

        while(true) {
            ByteBuffer buffer = packetInputStream.readPacket();
            // Null comes only from a header whose high bit is set, i.e. a negative length, which
            // ends the receive loop normally.
            if(buffer == null) {
                break;
            }

            // The wrapped array holds exactly the payload, so array() carries no header and no
            // spare capacity.
            multiplayListener.onDeviceReceivedData(netDevice, buffer.array());
        }

    }

    public void writePacket(byte[] data) {
        ByteBuffer b = PacketOutputStream.createPacket(data.length);
        b.put(data);

        try {
            // Linking the thread on every write lets the progress callbacks report this thread's
            // device.
            packetOutputStream.netThread = this;
            packetOutputStream.writePacket(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract void cancel();

    @Override
    public void run() {

        // Stays E_CONNECT_FAILED when runIO throws a plain IOException; ProtocolException is a
        // subclass of IOException, so its catch must come first.
        int stateResult = MultiplayAdapter.E_CONNECT_FAILED;
        try {
            runIO();
            stateResult = MultiplayAdapter.E_CONNECTION_CLOSED;
        } catch (ProtocolException e) {
            stateResult = MultiplayAdapter.E_PROTOCOL_INCOMPATIBLE;
        } catch (IOException e) {

        }

        // The remote device is reported before it is cleared below.
        multiplayListener.onDeviceDisconnectWith(netDevice, netDevice.remoteDevice);
        netDevice.isConnected = false;
        netDevice.state = stateResult;
        multiplayListener.onDeviceStateUpdate(netDevice);
        // remove remote device
        netDevice.remoteDevice = null;
    }

    public static class PacketInputStream {
        private final byte[] fourBytes = new byte[4];
        private final InputStream stream;

        public PacketInputStream(InputStream stream) {
            this.stream = stream;
        }

        public ByteBuffer readPacket() throws IOException {
            readBytes(fourBytes);
            int length = 0;
            // Masking with 0xFF stops sign extension; for example header bytes 00 00 01 F4 give
            // 500.
            length |= (fourBytes[0] & 0xFF) << 24;
            length |= (fourBytes[1] & 0xFF) << 16;
            length |= (fourBytes[2] & 0xFF) << 8;
            length |= (fourBytes[3] & 0xFF);

            if (length < 0) return null;

            // The initial capacity is capped, so a large declared length does not allocate its
            // full size before any data arrives.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, maxPacketSize));
            byte[] chunk = new byte[maxPacketSize];
            int remaining = length;
            while (remaining > 0) {
                int read = stream.read(chunk, 0, Math.min(remaining, chunk.length));
                // End of stream in the middle of a payload is an error, not a short packet.
                if (read < 0) throw new IOException();
                out.write(chunk, 0, read);
                remaining -= read;
            }
            return ByteBuffer.wrap(out.toByteArray());
        }

        public byte[] readBytes(byte[] buffer) throws IOException {
            int count = 0, read = 0;
            // Loops until the buffer is full or the stream ends; a read of 0 simply tries again.
            while (count < buffer.length && (read = stream.read(buffer, count, buffer.length - count)) >= 0) {
                count += read;
            }
            if (read < 0) throw new IOException();
            return buffer;
        }
    }

    public static class PacketOutputStream {
        NetThread netThread;
        private OutputStream stream;

        public static ByteBuffer createPacket(int packetSize) {
            // Reserves 4 bytes for the length header and writes it, leaving the position at 4; for
            // example a 3-byte payload gives a 7-byte buffer starting 00 00 00 03.
            return ByteBuffer.allocate(packetSize + 4).putInt(packetSize);
        }

        public PacketOutputStream(OutputStream stream) {
            this.stream = stream;
        }

        public void writePacket(ByteBuffer buffer) throws IOException {
            // Sends the whole backing array regardless of buffer position, so the payload must
            // fill the buffer exactly, as createPacket arranges.
            writeBytes(buffer.array());
        }

        public void writeBytes(byte[] buffer) throws IOException {
            int written = 0;
            while (written < buffer.length) {
                int writeLength = buffer.length - written;

                // For example, a 1004-byte frame goes out as 512 then 492 bytes, and the callbacks
                // report 512 and then 1004.
                if(writeLength > maxPacketSize) writeLength = maxPacketSize;

                stream.write(buffer, written, writeLength);
                written += writeLength;

                if(netThread != null) {
                    netThread.multiplayListener.onDeviceSendData(netThread.netDevice, written, buffer.length);
                }
            }
            // The stream is flushed once per frame, after all of its chunks have been written.
            stream.flush();
        }
    }
}
