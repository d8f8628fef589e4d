package esp32.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The test's ESP32: a loopback server the screens connect to, and the clicks that get them there. */
final class Board extends ExternalResource {
    ServerSocket server;
    Socket app;

    @Override
    protected void before() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
    }

    String port() {
        return String.valueOf(server.getLocalPort());
    }

    /** Takes the app's next connection, and gives the app's task time to store its socket. */
    void accept() throws IOException, InterruptedException {
        app = server.accept();
        app.setSoTimeout(5000);
        Thread.sleep(300);
    }

    /** Starts the screen with this board remembered, as a saved setting does, and takes its connection. */
    <T extends Activity> T connect(Class<T> screen) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.write(new File(context.getFilesDir(), "pcfileesp32_ip").toPath(), "127.0.0.1".getBytes());
        Files.write(new File(context.getFilesDir(), "pcfileesp32_port").toPath(), port().getBytes());
        T started = Robolectric.buildActivity(screen).setup().get();
        accept();
        return started;
    }

    /** Reads exactly as many bytes as expected arrive, and checks them. */
    void receives(String expected) throws IOException {
        byte[] got = new byte[expected.length()];
        InputStream in = app.getInputStream();
        for (int n = 0; n < got.length; ) {
            int r = in.read(got, n, got.length - n);
            assertTrue("the app closed the connection", r != -1);
            n += r;
        }
        assertEquals(expected, new String(got, StandardCharsets.ISO_8859_1));
    }

    void send(String data) throws IOException {
        app.getOutputStream().write(data.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Closes both ends, so no read of the app's is left holding the AsyncTask executor. */
    @Override
    protected void after() {
        try {
            if (app != null) {
                app.close();
            }
            server.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, as the screen's posted updates arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The status check that chekifconnect posts three seconds on. */
    static void threeSecondsLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Opens the screen's menu and clicks one of its entries; returns the dialog that opens, if any. */
    static Dialog menu(Activity screen, int entry) {
        screen.findViewById(R.id.menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void settings(Activity screen, String ip, String port, boolean remember) {
        Dialog dialog = menu(screen, R.id.settings);
        ((EditText) dialog.findViewById(R.id.ip)).setText(ip);
        ((EditText) dialog.findViewById(R.id.port)).setText(port);
        ((CheckBox) dialog.findViewById(R.id.rememberme)).setChecked(remember);
        dialog.findViewById(R.id.search).performClick();
    }
}
