// Stand-in for the ESP32 board flashed with the sketch that Mainactivity.mailforsoftware mails (a
// device is not rebuilt). Run as: java stubs/Esp32.java PORT
// It listens on 127.0.0.1:PORT and serves one app connection at a time. What arrives is printed, as
// the sketch's Serial.print does; a GPIOnnON / GPIOnnOFF for the relay pins gets the sketch's
// answer, the relay number padded to four digits then 1 (ON) or 0 (OFF). Each line typed on
// standard input goes to the app as it is, as the sketch bridges Serial to the client: 10001 /
// 10000 and 20001 / 20000 play the GPIO 34 / 35 inputs, any other text the UART side.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class Esp32 {
    static final List<String> RELAY_PINS = Arrays.asList("23", "22", "21", "19", "18", "17", "16", "15", "14", "13");
    static volatile OutputStream client;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
        System.out.println("Starting TCP Server on 127.0.0.1:" + server.getLocalPort());
        Thread serial = new Thread(Esp32::bridgeSerial);
        serial.setDaemon(true);
        serial.start();
        while (true) {
            try (Socket socket = server.accept()) {
                client = socket.getOutputStream();
                serve(socket.getInputStream());
            } catch (IOException e) {
                System.out.println("connection lost: " + e.getMessage());
            }
            client = null;
        }
    }

    static void serve(InputStream in) throws IOException {
        byte[] buffer = new byte[100];
        int n;
        while ((n = in.read(buffer)) != -1) {
            String data = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
            System.out.print(data);
            System.out.flush();
            String reply = relayCode(data);
            if (reply != null) {
                client.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    static String relayCode(String data) {
        if (!data.startsWith("GPIO") || data.length() < 8) {
            return null;
        }
        int relay = RELAY_PINS.indexOf(data.substring(4, 6)) + 1;
        String state = data.substring(6);
        if (relay == 0 || !(state.equals("ON") || state.equals("OFF"))) {
            return null;
        }
        return String.format("%04d%d", relay, state.equals("ON") ? 1 : 0);
    }

    static void bridgeSerial() {
        BufferedReader typed = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = typed.readLine()) != null) {
                OutputStream out = client;
                if (out == null) {
                    System.out.println("no app connected");
                    continue;
                }
                try {
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    System.out.println("not sent: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            System.out.println("standard input closed: " + e.getMessage());
        }
    }
}
