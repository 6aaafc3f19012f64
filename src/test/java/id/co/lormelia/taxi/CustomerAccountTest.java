/*
 * Exercises the customer's account screens end to end against the test server: registration in
 * MainActivity, Login, Forgot_pass, ChangePasword and the profile page opened from Taxi_Map's
 * drawer. Each test types into a form and clicks its button. It then checks a toast or view text
 * at once for checks made on the device, or waits with until for the server's answer. Finally it
 * confirms the server's state with send.
 */
package id.co.lormelia.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomerAccountTest extends TaxiTestBase {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills every registration field, with a fixed phone number, and submits; the two passwords
     * may differ so the local check can be tested.
     */
    private static MainActivity register(String name, String email, String password, String again) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        type(activity, R.id.etNama, name);
        type(activity, R.id.etEmail, email);
        type(activity, R.id.etTelp, "0812345");
        type(activity, R.id.etPassword, password);
        type(activity, R.id.etPasswordRe, again);
        activity.findViewById(R.id.btnRegistrasi).performClick();
        return activity;
    }

    @Test
    public void registerSendsTheFormAndChecksItFirst() throws Exception {
        // The device id the app sends as imei, so the account registered below belongs to device
        // 111.
        setDevice("111");
        MainActivity first = register("Ani", "ani@example.com", "rahasia", "rahasia");
        until(() -> first.isFinishing(), 10000);
        assertEquals("Harap cek email untuk verifikasi akun anda", ShadowToast.getTextOfLatestToast());
        // After a successful registration the screen moves on to Login.
        assertEquals(".Login", nextScreen(first));
        // The server now holds the account with this password.
        assertEquals("R41", send("login", "email", "ani@example.com", "password", "rahasia", "imei", "111").getString("rc"));

        // A second registration with the same email gets a toast instead, and its email field is
        // cleared.
        MainActivity again = register("Ani", "ani@example.com", "lain", "lain");
        until(() -> "email sudah ada".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("", ((TextView) again.findViewById(R.id.etEmail)).getText().toString());

        // Checked on the device, so the toast is there without waiting.
        register("", "budi@example.com", "x", "x");
        assertEquals("Data tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        MainActivity differs = register("Budi", "budi@example.com", "satu", "dua");
        assertEquals("password salah", ShadowToast.getTextOfLatestToast());
        // Gives delayed and posted work time to run, so a screen that was about to close would
        // have done so.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(differs.isFinishing());
        // R02 here, against R41 for the first account, shows that the mismatched form never
        // reached the server.
        assertEquals("R02", send("login", "email", "budi@example.com", "password", "satu", "imei", "111").getString("rc"));
    }

    private Login login(String email, String password) {
        Login login = Robolectric.setupActivity(Login.class);
        type(login, R.id.etUsername, email);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginAnswersEachCaseAndOpensTaxiMap() throws Exception {
        // Registered straight through the server, so the account exists without the registration
        // screen and stays unverified until the verify address is opened below.
        send("regCust", "username", "Ani", "password", "rahasia", "email", "ani@example.com", "phone", "0812", "imei", "111");
        setDevice("111");
        login("ani@example.com", "rahasia");
        until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Akun belum di verifikasi..! Harap buka email anda untuk verifikasi", ShadowToast.getTextOfLatestToast());
        // A plain GET on the verify address marks the email verified, so the later correct login
        // succeeds.
        new java.net.URL(System.getProperty("taxi.server") + "verify?email=ani@example.com").openStream().close();

        login("ani@example.com", "salah");
        until(() -> "Email atau Password salah".equals(ShadowToast.getTextOfLatestToast()), 10000);
        login("nobody@example.com", "rahasia");
        until(() -> "Email belum terdaftar".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Empty fields are rejected on the device before any request is made.
        login("", "");
        assertEquals("Isi data terlebih dahulu", ShadowToast.getTextOfLatestToast());

        Login ok = login("ani@example.com", "rahasia");
        until(() -> ok.isFinishing(), 10000);
        assertEquals(".Taxi_Map", nextScreen(ok));
        // showProfile is keyed by imei, the same device id the login sent.
        assertEquals("Ani", send("showProfile", "imei", "111").getString("username"));

        Login links = Robolectric.setupActivity(Login.class);
        // Neither link needs the server; nextScreen consumes each started intent in turn.
        links.findViewById(R.id.btnRegistrasi).performClick();
        assertEquals(".MainActivity", nextScreen(links));
        links.findViewById(R.id.etForget).performClick();
        assertEquals(".Forgot_pass", nextScreen(links));
    }

    @Test
    public void forgotPasswordSendsAResetOrSaysWhy() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        Forgot_pass unknown = Robolectric.setupActivity(Forgot_pass.class);
        type(unknown, R.id.etforgetPassword, "nobody@example.com");
        unknown.findViewById(R.id.btnAcept).performClick();
        // The unknown email is reported in the screen's own views rather than as a toast, so the
        // test searches the window.
        until(() -> shows(unknown.getWindow().getDecorView(), "Email belum terdaftar"), 10000);

        Forgot_pass wrong = Robolectric.setupActivity(Forgot_pass.class);
        type(wrong, R.id.etforgetPassword, "bukan email");
        wrong.findViewById(R.id.btnAcept).performClick();
        // Text that is not an email address is turned away with a toast.
        until(() -> "email salah".equals(ShadowToast.getTextOfLatestToast()), 10000);

        Forgot_pass ok = Robolectric.setupActivity(Forgot_pass.class);
        type(ok, R.id.etforgetPassword, "ani@example.com");
        ok.findViewById(R.id.btnAcept).performClick();
        until(() -> ok.isFinishing(), 10000);
        assertEquals(".Login", nextScreen(ok));
        // After the reset the old password answers R01, not the R00 that a matching password gets
        // in the change-password test.
        assertEquals("R01", send("login", "email", "ani@example.com", "password", "rahasia", "imei", "111").getString("rc"));
    }

    private ChangePasword change(String email, String old, String password, String again) {
        ChangePasword activity = Robolectric.setupActivity(ChangePasword.class);
        type(activity, R.id.textnewEmail, email);
        type(activity, R.id.textoldPass, old);
        type(activity, R.id.textnewPass, password);
        type(activity, R.id.textnewRePass, again);
        activity.findViewById(R.id.btnChangePassword).performClick();
        return activity;
    }

    @Test
    public void changePasswordChecksTheFormAndTheOldPassword() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        ChangePasword ok = change("ani@example.com", "rahasia", "baru", "baru");
        until(() -> "Berhasil ubah password".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A successful change clears the new-password field.
        assertEquals("", ((TextView) ok.findViewById(R.id.textnewPass)).getText().toString());
        assertEquals("R00", send("login", "email", "ani@example.com", "password", "baru", "imei", "111").getString("rc"));

        // The old password rahasia no longer matches, so the server refuses the change.
        change("ani@example.com", "rahasia", "lagi", "lagi");
        until(() -> "Gagal ubah password".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Mismatched new passwords and an empty email are both caught on the device, with no wait.
        change("ani@example.com", "baru", "satu", "dua");
        assertEquals("Cek kembali password anda", ShadowToast.getTextOfLatestToast());
        change("", "baru", "satu", "satu");
        assertEquals("Harap lengkapi data anda", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheCustomerAndSavesAnEdit() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        // TaxiMapTest.open gives a running Taxi_Map for the current device; the drawer's profile
        // item puts ListProfile in its container.
        Taxi_Map map = TaxiMapTest.open();
        map.findViewById(R.id.menuProfil).performClick();
        // One child means the RecyclerView has bound the single DataProfile the server returned.
        until(() -> map.findViewById(R.id.rvListProfile) != null && ((RecyclerView) map.findViewById(R.id.rvListProfile)).getChildCount() == 1, 10000);
        RecyclerView list = (RecyclerView) map.findViewById(R.id.rvListProfile);
        assertTrue(shows(list, "Ani"));
        assertTrue(shows(list, "0812111"));
        assertTrue(shows(list, "ani@example.com"));

        // The edit button opens a dialog whose save sends the new name and phone and refreshes the
        // list.
        map.findViewById(R.id.btnSetprofil).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.eteditNama)).setText("Ani Lestari");
        ((EditText) edit.findViewById(R.id.eteditTelp)).setText("0899");
        edit.findViewById(R.id.btneditProfil).performClick();
        until(() -> shows(map.findViewById(R.id.rvListProfile), "Ani Lestari"), 10000);
        assertEquals("Berhasil ubah profil", ShadowToast.getTextOfLatestToast());
        // The new phone number is stored on the server, not only shown on screen.
        assertEquals("0899", send("showProfile", "imei", "111").getString("phone"));
    }
}
