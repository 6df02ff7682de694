/*
 * Runs discovery of the head unit. initUDPALL opens a fresh UDP socket, starts a reader thread on
 * it and posts a main-thread loop that sends a discover message to the Wi-Fi gateway every two
 * seconds. The first "hu" answer is handed back to the main thread, which stops the loop, closes
 * the socket and asks ConnectViwiMananger to connect to the sender's address at the port given in
 * the answer. Without an answer, the loop gives up and shows the WIFI_STOP dialog.
 */
package com.priratia.vwentrynaviapp.core.udpconncet;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.vwentrynaviapp.core.connect.ConnectViwiMananger;
import com.priratia.vwentrynaviapp.core.connect.ConnectWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the head unit on the car's Wi-Fi by UDP and keeps the Wi-Fi and hotspot states.
 */
public class ConnectUtil {
    /** UDP port on which the head unit (the Wi-Fi gateway) answers discovery. */
    public static int huUdpPort = 30100;

    public static int dialogPassWord = 0;

    public static int WifiConnectState = 0;

    public static int HotPotConnectState = 0;

    public static boolean isPermitReconnect = true;

    /**
     * initUDPALL sets this flag and stopTimer clears it, so it follows whether the discovery loop
     * is posted.
     */
    public static boolean isCanSendUdp = false;

    private static final String TAG = "ConnectUtil";

    private static final int TRIES = 10;

    private static final long INTERVAL = 2000;

    private static ConnectUtil instance;

    /**
     * Main-thread handler. The discovery loop and onHuFound both run on it, so they never run at
     * the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single thread for socket sends, because network I/O is not allowed on the main thread
     * where the loop runs.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * Holds the socket of the current discovery round, or null once stopUdpReceive has closed it.
     * onHuFound compares against it to ignore answers from an older round.
     */
    private DatagramSocket socket;

    private Context context;

    private int tries;

    private String wifiName;

    private String huBluetoothName;

    /** Sends a discovery every 2 s; after 10 unanswered ones tells the user no HU was found. */
    private final Runnable discover = new Runnable() {
        @Override
        public void run() {
            // tries is compared before it is increased. Runs with tries 0 to 9 each send one
            // discovery, at 0, 2 … 18 s. The eleventh run, at 20 s, finds 10 and gives up.
            if (tries++ == TRIES) {
                stopTimer();
                stopUdpReceive();
                ConnectWindowManager.getInstantiation().showDiaState(ConnectWindowManager.WIFI_STOP);
                return;
            }
            // Captured here so the queued send uses this round's socket even if socket is replaced
            // or set to null before the send runs. A send on a closed socket ends in the
            // IOException branch.
            final DatagramSocket udp = socket;
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] data = new JSONObject().put("type", "discover").put("app", TransPort.appName)
                                .toString().getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(data, data.length, gateway(), huUdpPort));
                    } catch (IOException | JSONException e) {
                        Logger.d(TAG, "discover not sent: " + e);
                    }
                }
            });
            // The runnable reposts itself; stopTimer breaks the loop by removing this callback.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static synchronized ConnectUtil getInstance() {
        if (instance == null) {
            instance = new ConnectUtil();
        }
        return instance;
    }

    /**
     * Any earlier round is closed first, so only one loop and one socket exist. If no socket can
     * be created, discovery does not start and isCanSendUdp stays false, as stopTimer left it.
     */
    public void initUDPALL(Context context) {
        this.context = context.getApplicationContext();
        stopTimer();
        stopUdpReceive();
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            Logger.d(TAG, "no UDP socket: " + e);
            return;
        }
        // The reader starts before the first discovery is posted, so an early answer is not
        // missed.
        receive(socket);
        tries = 0;
        isCanSendUdp = true;
        handler.post(discover);
    }

    private InetAddress gateway() throws UnknownHostException {
        int ip = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().gateway;
        return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
    }

    /** Waits for the HU's answer {"type":"hu","bt":..,"port":..} on its own thread. */
    private void receive(final DatagramSocket udp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                try {
                    // Packets of any other type are skipped and the loop keeps reading. When
                    // stopUdpReceive closes the socket, receive throws, which ends the thread
                    // through the catch.
                    while (true) {
                        final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        udp.receive(packet);
                        // Only getLength bytes are decoded, because the shared buffer may still
                        // hold bytes from a longer earlier packet.
                        final JSONObject answer = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                        if ("hu".equals(answer.optString("type"))) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onHuFound(udp, packet.getAddress(), answer);
                                }
                            });
                            // Reading stops after the first head unit answer; onHuFound closes the
                            // socket later.
                            return;
                        }
                    }
                } catch (IOException | JSONException e) {
                    Logger.d(TAG, "UDP receive ended: " + e);
                }
            }
        }, TAG).start();
    }

    private void onHuFound(DatagramSocket udp, InetAddress hu, JSONObject answer) {
        // Drops answers from a socket that is no longer current, that is, after a newer initUDPALL
        // or after stopUdpReceive. Also drops answers whenever ConnectViwiMananger.ConnectSate is
        // anything but 104.
        if (udp != socket || ConnectViwiMananger.ConnectSate != 104) {
            return;
        }
        huBluetoothName = answer.optString("bt");
        stopTimer();
        stopUdpReceive();
        // The TCP host is the address the UDP answer came from, not the gateway the discovery was
        // sent to.
        ConnectViwiMananger.getInstantiation().connect(context, hu.getHostAddress(), answer.optInt("port"));
    }

    /**
     * This only stops the loop. The reader thread keeps waiting until stopUdpReceive closes the
     * socket.
     */
    public void stopTimer() {
        handler.removeCallbacks(discover);
        isCanSendUdp = false;
    }

    public void stopUdpReceive() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getHUBluetoothName() {
        return huBluetoothName;
    }
}
