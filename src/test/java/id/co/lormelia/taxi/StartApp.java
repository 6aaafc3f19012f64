/*
 * Runs a chosen app's launcher under Robolectric and reports where it lands. It drives the main
 * looper until the launcher starts another activity or shows a dialog. It then builds that next
 * activity from the started intent and prints the visible text of each screen, the latest showing
 * dialog and the latest toast.
 */
package id.co.lormelia.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.lormelia.taxi.Driver.LoadingDriver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start (not a test): starts the server stand-in, opens the launcher activity
 * of the customer app (-Dapp=customer) or the driver app (-Dapp=driver) on a device with the
 * imei -Dtaxi.imei, and prints the screen it reaches and what that shows.
 */
public class StartApp extends TaxiTestBase {

    @Test
    public void start() throws Exception {
        // The device id is only overridden when the property is given; otherwise the shadow's
        // default id stays.
        if (System.getProperty("taxi.imei") != null) setDevice(System.getProperty("taxi.imei"));
        // A GPS fix is set before the launcher is built, so any location it reads at start already
        // exists.
        setLocation(-7.7829, 110.3671);
        boolean driver = "driver".equals(System.getProperty("app"));
        Class<? extends Activity> app = driver ? LoadingDriver.class : Loading.class;
        final Activity launcher = Robolectric.buildActivity(app).setup().get();
        print("Started " + launcher.getClass().getSimpleName(), launcher.getWindow().getDecorView());
        // Peeking leaves the intent queued for the read below. A dialog alone also ends the wait,
        // in which case no next screen is built.
        until(() -> shadowOf(launcher).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null, 20000);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null) {
            // The started intent is passed on so the next screen gets the launcher's extras, and
            // setup runs it through create, start and resume.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print("Screen " + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) print("Dialog", dialog.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(String title, View root) {
        System.out.println(title + ":");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden children are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so they print too, tagged with their own
        // class name; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
