/*
 * Each instance opens one TCP connection on a new thread. It then reads newline-separated JSON and
 * hands each object to the LinkListener on that thread; lines that are not JSON are logged and
 * skipped. send queues text for a single writer thread, which keeps messages in order. A link that
 * ends by any means other than close() closes itself and reports onClosed once.
 */
package com.priratia.vwentrynaviapp.core.udpconncet;

import com.priratia.svwentrynaviapp.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The TCP link to the head unit: one JSON object per line, read on its own thread, written on
 * another.
 */
public class TransPort {
    public static String appName = "android_svw";

    private static final String TAG = "TransPort";

    private static TransResultListener resultListener;

    public interface TransResultListener {
        void onResult(int result, Object obj);
    }

    /** What the link reports, called on its reader thread. */
    public interface LinkListener {
        void onOpen(TransPort link);

        void onMessage(TransPort link, JSONObject msg);

        /** The link ended without close(): timeout true when nothing came within the read timeout. */
        void onClosed(TransPort link, boolean timeout);
    }

    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * Written by the connecting thread and read from callers' threads, hence volatile. out stays
     * null until the connection is up, which is how send recognises a link that is not yet open.
     */
    private volatile Socket socket;

    private volatile PrintWriter out;

    private volatile boolean closed;

    public static void setTransResultListener(TransResultListener listener) {
        resultListener = listener;
    }

    public static TransResultListener getTransResultListener() {
        return resultListener;
    }

    public TransPort(final String host, final int port, final LinkListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean timeout = false;
                try {
                    socket = new Socket(host, port);
                    // close() may have run while the connect was blocking. In that case the new
                    // socket is closed and no callback is made.
                    if (closed) {
                        socket.close();
                        return;
                    }
                    // Autoflush is on, so each println goes out at once. out is set before onOpen,
                    // so the listener can already send from inside onOpen.
                    out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                    listener.onOpen(TransPort.this);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    // readLine returns null when the peer closes the connection, which ends the
                    // loop normally.
                    while ((line = in.readLine()) != null) {
                        Logger.d(TAG, "<- " + line);
                        try {
                            listener.onMessage(TransPort.this, new JSONObject(line));
                        } catch (JSONException e) {
                            Logger.d(TAG, "not JSON: " + line);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    timeout = true;
                } catch (IOException e) {
                    Logger.d(TAG, "link ended: " + e);
                }
                // After an outside close(), the closed socket also breaks the read. closed is
                // already true by then, so no onClosed is reported for an intended close.
                if (!closed) {
                    close();
                    listener.onClosed(TransPort.this, timeout);
                }
            }
        }, TAG).start();
    }

    /** Read timeout in ms (0 = none). */
    public void setTimeout(int ms) {
        try {
            socket.setSoTimeout(ms);
        } catch (SocketException e) {
            Logger.d(TAG, "timeout not set: " + e);
        }
    }

    /** Queues msg for the HU; false when the link is not open. */
    public boolean send(JSONObject msg) {
        // A message is refused both before the link opens and after it closes.
        if (closed || out == null) {
            return false;
        }
        final String line = msg.toString();
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "-> " + line);
                    out.println(line);
                }
            });
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }

    public void close() {
        closed = true;
        // shutdown stops new lines from being queued. Lines already queued may still run, but they
        // then write to a closed socket.
        writer.shutdown();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Logger.d(TAG, "close: " + e);
        }
    }
}
