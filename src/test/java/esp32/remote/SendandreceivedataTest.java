package esp32.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendandreceivedataTest {
    @Rule
    public final Board board = new Board();

    private static void type(Sendandreceivedata uart, int field, String text, int button) {
        ((EditText) uart.findViewById(field)).setText(text);
        uart.findViewById(button).performClick();
    }

    @Test
    public void sendAsciiTrimsIgnoresBlankClearsAndAppendsTheCheckedEndings() throws Exception {
        Sendandreceivedata uart = board.connect(Sendandreceivedata.class);
        type(uart, R.id.dataforsendascii, "   ", R.id.sendascii);
        type(uart, R.id.dataforsendascii, "  relay ", R.id.sendascii);
        board.receives("relay");
        assertEquals("", ((EditText) uart.findViewById(R.id.dataforsendascii)).getText().toString());

        uart.findViewById(R.id.checkboxcr).performClick();
        uart.findViewById(R.id.checkboxlf).performClick();
        type(uart, R.id.dataforsendascii, "a", R.id.sendascii);
        board.receives("a\r\n");
        uart.findViewById(R.id.checkboxcr).performClick();
        type(uart, R.id.dataforsendascii, "b", R.id.sendascii);
        board.receives("b\n");
    }

    @Test
    public void sendHexSendsEachPairAsAByteAndRefusesAnOddLength() throws Exception {
        Sendandreceivedata uart = board.connect(Sendandreceivedata.class);
        type(uart, R.id.dataforsendhex, "05f", R.id.sendhex);
        assertEquals("wrong text", ShadowToast.getTextOfLatestToast());
        uart.findViewById(R.id.checkboxcr).performClick();
        type(uart, R.id.dataforsendhex, "05ff", R.id.sendhex);
        board.receives("\u0005\u00ff\r");
    }

    @Test
    public void whatTheBoardSendsAccumulatesUntilCleared() throws Exception {
        Sendandreceivedata uart = board.connect(Sendandreceivedata.class);
        TextView viewserial = uart.findViewById(R.id.viewserial);
        board.send("hello ");
        Board.waitFor(() -> viewserial.getText().toString().equals("hello "));
        board.send("esp");
        Board.waitFor(() -> viewserial.getText().toString().equals("hello esp"));
        uart.findViewById(R.id.clearbutton).performClick();
        assertEquals("", viewserial.getText().toString());
        board.send("again");
        Board.waitFor(() -> viewserial.getText().toString().equals("again"));
    }

    @Test
    public void theExamplesOpenTheirDialogs() {
        Sendandreceivedata uart = Robolectric.buildActivity(Sendandreceivedata.class).setup().get();
        uart.findViewById(R.id.fordialog1).performClick();
        assertEquals("If you text 'relay' ,send 'relay'  ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        uart.findViewById(R.id.fordialog2).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Example", shadowOf(second).getTitle());
        assertTrue(shadowOf(second).getMessage().toString().contains("'05ff'"));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
    }
}
