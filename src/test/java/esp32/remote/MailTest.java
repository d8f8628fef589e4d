/*
 * Tests the sketch-by-mail flow behind the see-code dialog on Mainactivity and the help dialog on
 * the UART screen. RewardedAd.load posts onAdLoaded to the main looper, so an ad is ready only
 * after the looper is idled. RewardedAd.show grants the reward once per ad unless closedEarly is
 * set. A mail chooser is expected only after a reward has been earned.
 */
package esp32.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.rewarded.RewardedAd;

/** The sketches by mail, behind the rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * Opens the code dialog through its button and returns it as the latest dialog shown.
     */
    private static Dialog codeDialog(Mainactivity main) {
        main.findViewById(R.id.seecodebuttobn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks for a chooser wrapping an ACTION_SEND of type message/rfc822 with the given subject
     * and a body that contains one sketch line. getNextStartedActivity consumes the intent, so
     * each start can be checked only once.
     */
    private static void assertMailed(Activity screen, String subject, String sketchLine) {
        assertEquals("Send the code to your email", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(sketchLine));
    }

    /** The user closes the ad before its end: nothing is mailed, and a new ad loads for the next ok. */
    private static void closeTheAdEarly(Activity screen, Runnable ok) {
        // The flag is static and shared by every ad, so the finally block resets it even if the
        // click throws, and later shows still earn the reward.
        RewardedAd.closedEarly = true;
        try {
            ok.run();
        } finally {
            RewardedAd.closedEarly = false;
        }
        // Nothing may be started; the idle then runs the onAdLoaded that the reload posted.
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okOnceTheAdLoadedMailsTheRelaySketchAlsoAfterAnAdClosedEarly() {
        Mainactivity main = Robolectric.buildActivity(Mainactivity.class).setup().get();
        // Idling runs the posted onAdLoaded, so the first ok finds an ad ready.
        shadowOf(Looper.getMainLooper()).idle();
        closeTheAdEarly(main, () -> codeDialog(main).findViewById(R.id.ok).performClick());
        Dialog dialog = codeDialog(main);
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertMailed(main, "Esp software", "client.write(\"00101\");");
    }

    @Test
    public void okBeforeTheAdLoadedAsksAgainCloseOnlyDismissesAndNoMailAppIsSaid() {
        // The screen is only created and the looper is not idled, so no ad has loaded when ok is
        // first clicked.
        Mainactivity main = Robolectric.buildActivity(Mainactivity.class).create().get();
        codeDialog(main).findViewById(R.id.ok).performClick();
        assertEquals("please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = codeDialog(main);
        // Close only dismisses the dialog; the ad loaded by the idle above stays unused for the
        // next ok.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Robolectric now resolves started intents against the installed activities. No mail app
        // is registered, so this ok, which has a loaded ad, reaches the no-email-client message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        codeDialog(main).findViewById(R.id.ok).performClick();
        assertEquals("There are no email clients installed.Install an email program", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uartHelpOkMailsTheBridgeSketchAlsoAfterAnAdClosedEarly() {
        Sendandreceivedata uart = Robolectric.buildActivity(Sendandreceivedata.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The same closed-early round, this time through the UART screen's help dialog, with its
        // own subject and sketch line.
        closeTheAdEarly(uart, () -> Board.menu(uart, R.id.help).findViewById(R.id.ok).performClick());
        Dialog help = Board.menu(uart, R.id.help);
        help.findViewById(R.id.ok).performClick();
        assertFalse(help.isShowing());
        assertMailed(uart, "Esp software for send and receive data", "#define UART_BAUD 57600");
    }
}
