/*
 * Checks that the car screen, once connected to the loopback board, sends GPIOnnON while a
 * direction button is held down and GPIOnnOFF when it is let go, for up, down, left and right on
 * pins 23, 22, 21 and 19.
 */
package esp32.remote;

import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarremoteTest {
    @Rule
    public final Board board = new Board();

    @Test
    public void pressingSendsThePinsOnAndReleasingItsOff() throws Exception {
        Carremote car = board.connect(Carremote.class);
        int[] buttons = {R.id.up, R.id.down, R.id.left, R.id.right};
        String[] pins = {"23", "22", "21", "19"};
        for (int k = 0; k < 4; k++) {
            // The touch events are dispatched rather than clicked, because the pin follows press
            // and release; the up event's time of 9 falls after the down's 0.
            car.findViewById(buttons[k]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            board.receives("GPIO" + pins[k] + "ON");
            car.findViewById(buttons[k]).dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 0, 0, 0));
            board.receives("GPIO" + pins[k] + "OFF");
        }
    }
}
