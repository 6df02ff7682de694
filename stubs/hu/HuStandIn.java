// Stand-in for the car's head unit (HU), a device: not rebuilt, only stood in for so that the app's
// car connection can run. It answers UDP discovery with its TCP port, registers the phone
// (pairing code, model code, VIN, Bluetooth name), sends heartbeats and last-mile events, answers POIs,
// receives map packages in parts (reassembles them, checks the size, prints and keeps a report) and
// prints every message it receives. One JSON object per datagram / TCP line.
//   java stubs/hu/HuStandIn.java <udpPort> [pairingCode|none] [modelCode] [vin] [btName]
// Console: password on|off, reject, mismatch, timeerror (the next registration's answer),
//   lastmile <show> <name>,<address>,<lat>,<lng>[;<name>,<address>,<lat>,<lng>] (1 destination,
//   2 and 4 car, 3 car;destination), heartbeat off|on, drop, poi fail|ok, map hold|ok, status.
package hu;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a UDP discovery loop, a TCP accept loop, one reader thread per accepted connection and a
 * daemon timer that sends a heartbeat every two seconds, all sharing this instance's state, with
 * handle, send and command synchronized on it. start must run before udpPort or stop. Each new
 * connection closes the previous one and clears registered and subscribed, so the phone must
 * register again before heartbeats resume. A subscribe only counts if it arrives after a
 * successful registration, and lastmile is sent only once subscribed. Registration takes a
 * console-set answer first, used once, and otherwise checks the app name, then the clock
 * difference, then the pairing code.
 */
public class HuStandIn {
    /** The registration's time may differ from the HU's clock by this much. */
    private static final long MAX_TIME_DIFF = 5 * 60 * 1000;

    private final String code;
    private final String model;
    private final String vin;
    private final String bt;
    private boolean askCode;
    private String nextAnswer;
    private boolean heartbeat = true;
    private boolean poiOk = true;
    private boolean mapHold;
    private final ByteArrayOutputStream mapBytes = new ByteArrayOutputStream();
    private boolean registered;
    private boolean subscribed;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private Socket phone;
    private PrintWriter out;
    private final Timer timer = new Timer(true);
    /** Every message received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** A report of every map package received: "(name) (version): (bytes) of (size) bytes in (parts) parts". */
    public final List<String> maps = new CopyOnWriteArrayList<>();

    public HuStandIn(String code, String model, String vin, String bt) {
        this.code = code;
        this.model = model;
        this.vin = vin;
        this.bt = bt;
        askCode = code != null;
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("usage: java stubs/hu/HuStandIn.java <udpPort> [pairingCode|none] [modelCode] [vin] [btName]");
            return;
        }
        HuStandIn hu = new HuStandIn(args.length > 1 && !args[1].equals("none") ? args[1] : null,
                arg(args, 2, "VW331/4"), arg(args, 3, "LSVAA4182E2000001"), arg(args, 4, "MIB-HU"));
        hu.start(Integer.parseInt(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println(hu.command(line.trim()));
        }
    }

    private static String arg(String[] args, int i, String fallback) {
        return args.length > i ? args[i] : fallback;
    }

    /** Listens on udpPort (0 = any free one) and on a free TCP port. */
    public void start(int udpPort) throws IOException {
        udp = new DatagramSocket(udpPort);
        tcp = new ServerSocket(0);
        new Thread(this::discovery, "hu-udp").start();
        new Thread(this::accept, "hu-tcp").start();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (registered && heartbeat) {
                    send("{\"type\":\"heartbeat\"}");
                }
            }
        }, 2000, 2000);
        System.out.println("HU " + model + " on UDP " + udpPort() + ", TCP " + tcp.getLocalPort());
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        timer.cancel();
        udp.close();
        close(tcp);
        close(phone);
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void discovery() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                log(msg);
                if ("discover".equals(field(msg, "type"))) {
                    byte[] answer = ("{\"type\":\"hu\",\"name\":" + quote("HU " + model) + ",\"bt\":" + quote(bt)
                            + ",\"port\":" + tcp.getLocalPort() + "}").getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket s = tcp.accept();
                synchronized (this) {
                    close(phone);
                    phone = s;
                    out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
                    registered = false;
                    subscribed = false;
                }
                new Thread(() -> read(s), "hu-phone").start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                log(line);
                handle(line);
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            if (s == phone) {
                phone = null;
                registered = false;
                subscribed = false;
                System.out.println("phone left");
            }
        }
    }

    private void log(String msg) {
        received.add(msg);
        System.out.println("<- " + msg);
    }

    private synchronized void send(String msg) {
        if (out != null && phone != null) {
            out.println(msg);
            System.out.println("-> " + msg);
        }
    }

    private synchronized void handle(String msg) {
        switch (String.valueOf(field(msg, "type"))) {
            case "register":
                send(registration(msg));
                break;
            case "subscribe":
                subscribed = registered;
                break;
            case "poi":
                String name = field(msg, "name");
                send("{\"type\":\"poiresult\",\"ok\":" + (poiOk && name != null && !name.isEmpty()
                        && Math.abs(number(msg, "lat")) <= 90 && Math.abs(number(msg, "lng")) <= 180) + "}");
                break;
            case "mapdata":
                if (!mapHold) {
                    send(mapData(msg));
                }
                break;
            default:
                break;
        }
    }

    /** One part of a map package; the last one checks the reassembled size. */
    private String mapData(String msg) {
        int part = (int) number(msg, "part");
        int parts = (int) number(msg, "parts");
        if (part == 0) {
            mapBytes.reset();
        }
        mapBytes.writeBytes(Base64.getDecoder().decode(field(msg, "data")));
        boolean ok = true;
        if (part == parts - 1) {
            ok = mapBytes.size() == (long) number(msg, "size");
            String report = field(msg, "name") + " " + field(msg, "version") + ": " + mapBytes.size() + " of "
                    + field(msg, "size") + " bytes in " + parts + " parts";
            maps.add(report);
            System.out.println("map received: " + report + (ok ? "" : " (size differs)"));
        }
        return "{\"type\":\"mapresult\",\"part\":" + part + ",\"ok\":" + ok + "}";
    }

    private String registration(String msg) {
        String answer = nextAnswer;
        nextAnswer = null;
        String time = field(msg, "time");
        if (answer == null && !"android_svw".equals(field(msg, "app"))) {
            answer = "mismatch";
        } else if (answer == null && (time == null || Math.abs(System.currentTimeMillis() - Long.parseLong(time)) > MAX_TIME_DIFF)) {
            answer = "timeerror";
        } else if (answer == null && askCode) {
            String given = field(msg, "code");
            answer = given == null || given.isEmpty() ? "password" : given.equals(code) ? null : "reject";
        }
        if (answer != null) {
            return "{\"type\":\"" + answer + "\"}";
        }
        registered = true;
        return "{\"type\":\"registered\",\"vin\":" + quote(vin) + ",\"model\":" + quote(model) + ",\"ssid\":" + quote(bt) + "}";
    }

    /** Runs one console command and returns what it did. */
    public synchronized String command(String line) {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "password":
                if (arg.equals("on") && code == null) {
                    return "no pairing code was given";
                }
                askCode = arg.equals("on");
                return "pairing code " + (askCode ? "asked (" + code + ")" : "not asked");
            case "reject":
            case "mismatch":
            case "timeerror":
                nextAnswer = words[0];
                return "the next registration is answered " + words[0];
            case "lastmile":
                return lastMile(arg, words.length > 2 ? words[2] : "");
            case "heartbeat":
                heartbeat = !arg.equals("off");
                return "heartbeat " + (heartbeat ? "on" : "off");
            case "drop":
                close(phone);
                return "link dropped";
            case "poi":
                poiOk = !arg.equals("fail");
                return "POIs are answered " + (poiOk ? "ok" : "fail");
            case "map":
                mapHold = arg.equals("hold");
                return "map data " + (mapHold ? "held (not answered)" : "answered");
            case "status":
                return "model " + model + ", VIN " + vin + ", BT " + bt + ", pairing code " + (askCode ? code : "not asked")
                        + ", phone " + (phone != null ? "linked" : "none") + ", registered " + registered
                        + ", subscribed " + subscribed + ", heartbeat " + heartbeat + ", POIs " + (poiOk ? "ok" : "fail")
                        + ", map data " + (mapHold ? "held" : "answered") + ", maps " + maps + ", received " + received.size();
            default:
                return "commands: password on|off, reject, mismatch, timeerror, lastmile <show> <name>,<address>,<lat>,<lng>[;...],"
                        + " heartbeat off|on, drop, poi fail|ok, map hold|ok, status";
        }
    }

    private String lastMile(String show, String places) {
        if (!subscribed) {
            return "the phone has not subscribed";
        }
        String[] parts = places.split(";");
        int type;
        try {
            type = Integer.parseInt(show);
        } catch (NumberFormatException e) {
            return "show type 1..4 expected";
        }
        if (type < 1 || type > 4 || parts.length < (type == 3 ? 2 : 1)) {
            return "lastmile <show 1..4> <name>,<address>,<lat>,<lng>[;<name>,<address>,<lat>,<lng>]";
        }
        String msg;
        try {
            msg = "{\"type\":\"lastmile\",\"show\":" + type
                    + (type != 1 ? ",\"car\":" + place(parts[0]) : "")
                    + (type == 1 || type == 3 ? ",\"auto\":" + place(parts[type == 1 ? 0 : 1]) : "") + "}";
        } catch (RuntimeException e) {
            return "a place is <name>,<address>,<lat>,<lng>";
        }
        send(msg);
        return "sent";
    }

    private static String place(String text) {
        String[] p = text.split(",");
        return "{\"name\":" + quote(p[0].trim()) + ",\"address\":" + quote(p[1].trim()) + ",\"lat\":" + Double.parseDouble(p[2])
                + ",\"lng\":" + Double.parseDouble(p[3]) + ",\"time\":" + System.currentTimeMillis() + "}";
    }

    /** A top-level field of a flat JSON object, as text; null when absent. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]++|\\\\.)*+)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) != null) {
            return m.group(2);
        }
        StringBuilder b = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private static double number(String json, String key) {
        try {
            return Double.parseDouble(field(json, key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < ' ') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
