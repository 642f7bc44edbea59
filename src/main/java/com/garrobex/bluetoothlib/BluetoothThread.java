/*
 * The reading thread and the callers of write() and cancel() share the socket, the output stream
 * and the cancelled flag, which are all volatile so each thread sees the others' changes. The
 * cancelled flag decides the listener calls: once cancel() has set it, neither onConnectionFailed
 * nor onConnectionLost is reported. onConnected fires only after both streams exist, so from then
 * on write() can send.
 */
package com.garrobex.bluetoothlib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM (serial port profile) link to a device: run() connects, then reads until the link
 * ends, handing each chunk to the listener; write() sends bytes; cancel() closes the link.
 */
public class BluetoothThread extends Thread {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface Listener {
        void onConnected(BluetoothThread thread);

        void onConnectionFailed(BluetoothThread thread, IOException e);

        void onDataReceived(BluetoothThread thread, byte[] data, int length);

        /** The link ended without cancel(). */
        void onConnectionLost(BluetoothThread thread);
    }

    private final BluetoothDevice device;
    private final Listener listener;
    private volatile BluetoothSocket socket;
    private volatile OutputStream out;
    private volatile boolean cancelled;

    public BluetoothThread(BluetoothDevice device, Listener listener) {
        super("BluetoothThread-" + device.getAddress());
        this.device = device;
        this.listener = listener;
        // A daemon thread does not keep the process alive while it is blocked in connect() or
        // read().
        setDaemon(true);
    }

    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public void run() {
        InputStream in;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect() blocks this thread until the link is made or fails; cancel() closes the
            // socket from another thread, which ends a pending connect with an exception.
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException | SecurityException e) {
            close();
            // A SecurityException is wrapped so the listener always receives an IOException.
            if (!cancelled) listener.onConnectionFailed(this, e instanceof IOException ? (IOException) e : new IOException(e));
            return;
        }
        // Covers cancel() arriving after connect() returned but before onConnected, so a cancelled
        // link is closed without any callback.
        if (cancelled) {
            close();
            return;
        }
        listener.onConnected(this);
        byte[] buffer = new byte[1024];
        while (!cancelled) {
            int n;
            try {
                n = in.read(buffer);
            } catch (IOException e) {
                // Closing the socket in cancel() makes a blocked read throw, which ends the loop
                // here.
                break;
            }
            if (n < 0) break;
            // The buffer is reused by the next read, so each chunk is handed over as its own copy
            // of exactly n bytes.
            if (n > 0) listener.onDataReceived(this, java.util.Arrays.copyOf(buffer, n), n);
        }
        close();
        if (!cancelled) listener.onConnectionLost(this);
    }

    /** False when the link is not up or the write failed. */
    public boolean write(byte[] data) {
        // Read once into a local so a concurrent close cannot swap the stream between the check
        // and the write.
        OutputStream o = out;
        if (o == null) return false;
        try {
            o.write(data);
            o.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void cancel() {
        cancelled = true;
        close();
        interrupt();
    }

    private void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
