// Stand-in for the USB-serial driver library (not served): a reader thread that hands the port's
// incoming packets to a listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        /** The reader stopped on an I/O error. */
        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running;
    private Thread thread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public synchronized void start() {
        if (thread != null) {
            throw new IllegalStateException("Already started");
        }
        running = true;
        thread = new Thread(this, "SerialInputOutputManager");
        thread.start();
    }

    /** Ends the reader without calling onRunError. */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[16384];
        try {
            while (running) {
                int length = port.read(buffer);
                if (running && length > 0) {
                    listener.onNewData(Arrays.copyOf(buffer, length));
                }
            }
        } catch (IOException e) {
            if (running) {
                running = false;
                listener.onRunError(e);
            }
        }
    }
}
