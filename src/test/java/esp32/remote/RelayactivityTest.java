/*
 * Checks the connected relay screen in both directions. Each of the ten buttons alternates ON and
 * OFF for its pin, from 23 down to 13. Five-digit replies from the board relabel the buttons and
 * set the two input lines, and each reply is echoed in viewserial. The seek bar sends "sb"
 * followed by its progress when released.
 */
package esp32.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelayactivityTest {
    @Rule
    public final Board board = new Board();

    @Test
    public void eachButtonAlternatesOnAndOffOfItsPin() throws Exception {
        Relayactivity relay = board.connect(Relayactivity.class);
        int[] buttons = {R.id.onbutton1, R.id.onbutton2, R.id.onbutton3, R.id.onbutton4, R.id.onbutton5,
                R.id.onbutton6, R.id.onbutton7, R.id.onbutton8, R.id.onbutton9, R.id.onbutton10};
        String[] pins = {"23", "22", "21", "19", "18", "17", "16", "15", "14", "13"};
        for (int k = 0; k < 10; k++) {
            relay.findViewById(buttons[k]).performClick();
            board.receives("GPIO" + pins[k] + "ON");
            relay.findViewById(buttons[k]).performClick();
            board.receives("GPIO" + pins[k] + "OFF");
        }
    }

    @Test
    public void theBoardsRepliesRelabelTheButtonsAndSetTheInputs() throws Exception {
        Relayactivity relay = board.connect(Relayactivity.class);
        // The codes follow the form the board program's relayCode builds: relay number in four
        // digits, then 1 or 0. So 00011 is relay 1 on, after which button 1 offers "Off" in red.
        // 00101 is relay 10 on, 00010 turns relay 1 off again, and a leading 1 or 2 addresses
        // input GPIO 34 or 35.
        reply(relay, "00011");
        Button first = relay.findViewById(R.id.onbutton1);
        assertEquals("Off", first.getText().toString());
        assertEquals(Color.RED, first.getCurrentTextColor());
        reply(relay, "00101");
        assertEquals("Off", ((Button) relay.findViewById(R.id.onbutton10)).getText().toString());
        reply(relay, "00010");
        assertEquals("On", first.getText().toString());
        reply(relay, "10001");
        // The expected text keeps its trailing space, so "GPIO 34 ON " and "GPIO 35 OFF" are both
        // eleven characters.
        assertEquals("GPIO 34 ON ", ((TextView) relay.findViewById(R.id.input1text)).getText().toString());
        reply(relay, "20000");
        assertEquals("GPIO 35 OFF", ((TextView) relay.findViewById(R.id.input2text)).getText().toString());
    }

    /**
     * Waiting until viewserial shows exactly this code keeps the next code from being sent before
     * this one has been handled.
     */
    private void reply(Relayactivity relay, String code) throws Exception {
        board.send(code);
        TextView viewserial = relay.findViewById(R.id.viewserial);
        Board.waitFor(() -> viewserial.getText().toString().equals(code));
    }

    @Test
    public void seekBarSendsItsProgressOnRelease() throws Exception {
        Relayactivity relay = board.connect(Relayactivity.class);
        SeekBar seekBar = relay.findViewById(R.id.simpleSeekBar);
        seekBar.setProgress(42);
        // setProgress does not call onStopTrackingTouch, so the listener is fetched from the
        // shadow and called as a release would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        board.receives("sb42");
    }
}
