/*
 * Checks that the launcher intent resolves to Mainactivity, and that each of its three buttons
 * starts the matching screen. Each screen is then built from the started intent, must contain the
 * listed controls and an adView, and must show its first control.
 */
package esp32.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainactivityWhoseButtonsOpenEachScreen() {
        // Setting the package limits resolution to this app's own launcher activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("esp32.remote");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Mainactivity.class.getName(), info.activityInfo.name);
        Mainactivity main = Robolectric.buildActivity(Mainactivity.class, launch).setup().get();

        openAndCheck(main, R.id.ioremotebutton, Relayactivity.class, R.id.onbutton1,
                R.id.onbutton10, R.id.simpleSeekBar);
        openAndCheck(main, R.id.carremote, Carremote.class, R.id.up, R.id.right);
        openAndCheck(main, R.id.uartbridge, Sendandreceivedata.class, R.id.sendascii,
                R.id.sendhex, R.id.checkboxlf);
    }

    private void openAndCheck(Mainactivity main, int button, Class<? extends Activity> screen, int firstControl,
            int... views) {
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the recorded intent gives it the same extras a real start
        // would.
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        for (int view : views) {
            assertNotNull(opened.findViewById(view));
        }
        // The AdView here measures to zero height, so the first control must still be visible;
        // getGlobalVisibleRect returns false when none of the view is on screen.
        assertNotNull(opened.findViewById(R.id.adView));
        assertTrue(screen.getSimpleName() + " shows its first control",
                opened.findViewById(firstControl).getGlobalVisibleRect(new Rect()));
    }
}
