/*
 * Runs every test once for each of the relay, car and UART screens, with each row naming the
 * screen, an action that makes it send, and the bytes the board must read afterwards. A fresh
 * loopback board from the rule backs each run. The tests cover settings saved to files and reused
 * at the next start, reconnect with and without a live link, reconnect while the board's accept
 * queue is full, pausing and resuming the screen, and sending with no link.
 */
package esp32.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What every device screen shares: settings, reconnect, help, leaving, sending unconnected. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceScreenTest {
    /**
     * One parameter row: the screen under test, the action that makes it send something, and the
     * exact bytes the board then expects.
     */
    private final Class<? extends Activity> screen;
    private final Consumer<Activity> send;
    private final String sent;
    @Rule
    public final Board board = new Board();

    /**
     * The {0} puts the first column (relay, car, uart) into each test's name; the constructor does
     * not keep it.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The relay and car actions both expect GPIO23ON, since pin 23 belongs to their first
        // button; the UART action expects the typed "x" as it stands.
        Consumer<Activity> relay = a -> a.findViewById(R.id.onbutton1).performClick();
        Consumer<Activity> car = a -> a.findViewById(R.id.up)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Consumer<Activity> uart = a -> {
            ((EditText) a.findViewById(R.id.dataforsendascii)).setText("x");
            a.findViewById(R.id.sendascii).performClick();
        };
        return Arrays.asList(new Object[][] {
                {"relay", Relayactivity.class, relay, "GPIO23ON"},
                {"car", Carremote.class, car, "GPIO23ON"},
                {"uart", Sendandreceivedata.class, uart, "x"}});
    }

    public DeviceScreenTest(String name, Class<? extends Activity> screen, Consumer<Activity> send, String sent) {
        this.screen = screen;
        this.send = send;
        this.sent = sent;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.titlet)).getText().toString();
    }

    /**
     * Advancing three seconds lets the screen's posted status check set the title, and the send
     * that follows shows the link carries data and not just a label.
     */
    private void assertConnected(Activity a) throws Exception {
        Board.threeSecondsLater();
        assertTrue(title(a), title(a).equalsIgnoreCase("connected"));
        send.accept(a);
        board.receives(sent);
    }

    @Test
    public void rememberedSettingsConnectNowAndAtTheNextStart() throws Exception {
        // With remember set, the title reads "Please wait..." as soon as the settings are
        // confirmed, before the board has accepted anything.
        ActivityController<? extends Activity> first = Robolectric.buildActivity(screen).setup();
        Board.settings(first.get(), "127.0.0.1", board.port(), true);
        assertEquals("Please wait...", title(first.get()));
        board.accept();
        assertConnected(first.get());
        // The saved files hold exactly the text that was typed, with nothing added, under the
        // app's files directory.
        File files = first.get().getFilesDir();
        assertEquals("127.0.0.1", new String(Files.readAllBytes(new File(files, "pcfileesp32_ip").toPath())));
        assertEquals(board.port(), new String(Files.readAllBytes(new File(files, "pcfileesp32_port").toPath())));
        // The first screen is fully torn down, so the second start can only know the board from
        // the saved files.
        first.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(screen).setup().get();
        assertEquals("Please wait...", title(again));
        board.accept();
        assertConnected(again);
    }

    @Test
    public void reconnectSaysAlreadyConnectedAndConnectsAgainOnceTheBoardDropped() throws Exception {
        // Nothing is saved yet, since this test does not go through Board.connect, so reconnect
        // has no address and says so in a toast.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        Board.menu(a, R.id.reconect);
        assertEquals("Please set ip and port", ShadowToast.getTextOfLatestToast());

        Board.settings(a, "127.0.0.1", board.port(), false);
        board.accept();
        Board.menu(a, R.id.reconect);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("already connected"));

        // Shutting down the board's output sends end of stream. The read returning -1 shows the
        // app has closed its own side, and only after that does reconnect open a new connection.
        board.app.shutdownOutput();
        assertEquals("the app closes its end once the board's is closed", -1, board.app.getInputStream().read());
        Board.menu(a, R.id.reconect);
        board.accept();
        assertConnected(a);
    }

    @Test
    public void reconnectLeavesTheScreenFreeWhileTheBoardIsSlowToAnswer() throws Exception {
        // Nothing accepts these sockets, so the queue of pending connections fills up. The first
        // connect that waits the full 300 ms without an answer ends the loop.
        try {
            while (true) { // fills the board's queue, so a connect then waits for an answer
                new Socket().connect(board.server.getLocalSocketAddress(), 300);
            }
        } catch (SocketTimeoutException full) {
        }
        Activity a = Robolectric.buildActivity(screen).setup().get();
        Board.settings(a, "127.0.0.1", board.port(), false);
        // Two seconds on, both of the board's ends are closed, so the app's pending connect fails
        // rather than hanging.
        CompletableFuture.runAsync(board::after, CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS));
        // The menu click must return within one second while the board stays silent for two, which
        // is only possible if the connect runs off the main thread.
        long start = System.nanoTime();
        Board.menu(a, R.id.reconect);
        assertTrue("the screen waited for the board", System.nanoTime() - start < 1_000_000_000L);
        assertEquals("Please wait...", title(a));
        // A task on AsyncTask's serial executor runs only after the tasks queued ahead of it, so
        // the latch opening within ten seconds shows that earlier work has ended.
        CountDownLatch connectsEnded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(connectsEnded::countDown);
        assertTrue(connectsEnded.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void helpClosesLeavingClosesTheSocketComingBackReconnectsAndBackLeaves() throws Exception {
        // The controller is kept so the test can drive pause and resume by hand.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity a = controller.get();
        Dialog help = Board.menu(a, R.id.help);
        assertTrue(help.isShowing());
        help.findViewById(R.id.close).performClick();
        assertFalse(help.isShowing());

        Board.settings(a, "127.0.0.1", board.port(), false);
        board.accept();
        // Pausing closes the app's socket, which the board sees as a -1 read. Resuming connects
        // again, so a second accept is needed.
        controller.pause();
        assertEquals(-1, board.app.getInputStream().read());
        controller.resume();
        board.accept();
        assertConnected(a);

        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendingUnconnectedTurnsTheTitleRedAndSettingsNeedBothFields() {
        // With no settings and no link, the send action turns the title into a red "Not
        // connected".
        Activity a = Robolectric.buildActivity(screen).setup().get();
        send.accept(a);
        assertEquals("Not connected", title(a));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.titlet)).getCurrentTextColor());

        // An IP of only spaces counts as empty. Even with remember set, no port file is written.
        Board.settings(a, "  ", board.port(), true);
        assertEquals("please write in all fields", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getFilesDir(), "pcfileesp32_port").exists());
    }
}
