package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static com.raltarel.civetphone.jobs.AppHarness.BOB;
import static com.raltarel.civetphone.jobs.AppHarness.BOB_PASSWORD;
import static com.raltarel.civetphone.jobs.AppHarness.CAROL;
import static com.raltarel.civetphone.jobs.AppHarness.CAROL_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.MakeUserAgreementActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.SplashActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.stub.ApiServer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import app.model2.PreferenceConfig;
import app.store.VCardDao;
import app.util.SelranoUtil;

/** The start: first start, sign in, refused sign-in, auto-login, sign out; then the sign-in rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    static final String TESS = "12601", TESS_PASSWORD = "Civet12601";
    static final String UGO = "12602", UGO_PASSWORD = "Civet12602";

    private final AppHarness host = new AppHarness();
    /** Another account's own client. */
    private XMPPConnection other;

    @After
    public void tearDown() {
        if (other != null) {
            other.disconnect();
        }
        host.close();
    }

    /** The splash asks for its permissions, then the login screen opens with no account; it hides the password typed. */
    @Test
    public void firstStartShowsSplashThenLogin() {
        SplashActivity splash = host.launch();
        assertNotNull(splash.findViewById(R.id.skip_btn));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertNull("waits for the permissions", host.nextStarted());

        host.grantPermissions();
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(100, asked.requestedPermissions, granted);
        host.advance(Duration.ofMillis(3010));

        LoginActivity login = host.follow(LoginActivity.class);
        assertEquals("", ((EditText) login.findViewById(R.id.ui_username_input)).getText().toString());
        AppHarness.type(login, ALICE, ALICE_PASSWORD);
        EditText password = login.findViewById(R.id.ui_password_input);
        assertNotEquals("the password hidden", ALICE_PASSWORD, password.getTransformationMethod().getTransformation(password.getText(), password).toString());
    }

    /**
     * Sign in with account and password: the chat connection signs in, the profile is
     * stored, the settings are saved for the next start, and the main screen opens with its tabs.
     */
    @Test
    public void signInOpensMainScreen() {
        SelranoMainActivity main = host.signIn(ALICE, ALICE_PASSWORD);

        assertTrue(OpenService.connection.isConnected());
        assertEquals(ALICE, XmppConnection.connection.getUser().split("@")[0]);
        host.await("own profile stored", () -> VCardDao.getInstance(host.app).queryVCardInfo(ALICE + "@localhost") != null);
        VCardInfo me = VCardDao.getInstance(host.app).queryVCardInfo(ALICE + "@localhost");
        assertEquals("Alice", me.getNickname());
        PreferenceConfig saved = SelranoUtil.loadLoginConfig(host.app, true);
        assertEquals(ALICE, saved.getDefaultTitle());
        assertEquals(ALICE_PASSWORD, saved.getPassword());
        assertTrue(saved.isAutoLogin());
        assertFalse(saved.isFirstStart());
        assertEquals(5, main.fragments.length);
        assertEquals(1, main.currentTab);
    }

    /** An empty account or password and a wrong password are refused; the login screen says so and stays. */
    @Test
    public void emptyAccountOrWrongPasswordKeepsLoginScreen() {
        LoginActivity login = host.startApp(LoginActivity.class);

        AppHarness.type(login, " ", ALICE_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.account_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        AppHarness.type(login, ALICE, "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.password_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        AppHarness.type(login, ALICE, "wrong");
        login.findViewById(R.id.login_button).performClick();
        String refused = login.getString(R.string.validate_error_psw);
        host.await("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertNull(host.nextStarted());
        assertFalse(login.isFinishing());
        assertNull(XmppConnection.connection);
        assertEquals("", SelranoUtil.loadLoginConfig(host.app, true).getPassword());
    }

    /** After a sign-in, the next start of the app signs in by itself and opens the main screen. */
    @Test
    public void nextStartSignsInByItself() {
        host.signIn(ALICE, ALICE_PASSWORD);
        host.restart();
        assertNull(XmppConnection.connection);

        host.startApp(SelranoMainActivity.class);
        host.awaitSignedIn(ALICE);
    }

    /** Sign out from the main screen (more, account safety, log out): login screen, connection closed; the next account signed in there is named on the more tab. */
    @Test
    public void signOutFromMainScreen() {
        SelranoMainActivity main = host.signIn(ALICE, ALICE_PASSWORD);
        LoginActivity login = signOut(main);

        assertNull(XmppConnection.connection);
        assertFalse(OpenService.connection.isConnected());
        assertTrue(main.isFinishing());
        PreferenceConfig saved = SelranoUtil.loadLoginConfig(host.app, true);
        assertEquals("", saved.getPassword());
        assertFalse(saved.isAutoLogin());
        assertEquals(ALICE, ((EditText) login.findViewById(R.id.ui_username_input)).getText().toString());

        // another account signs in there: the more tab names it
        AppHarness.type(login, BOB, BOB_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        SelranoMainActivity next = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(BOB);
        host.await("Bob's card stored", () -> {
            VCardInfo card = VCardDao.getInstance(host.app).queryVCardInfo(BOB + "@localhost");
            return card != null && "Bob".equals(card.getNickname());
        });
        host.tap(next.findViewById(R.id.menu_more_layout));
        TextView name = next.fragments[4].getView().findViewById(R.id.username);
        assertEquals("Bob", name.getText().toString());
        host.await("the name laid out", () -> name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
    }

    /**
     * An account signs in again after another account's screens read its card: Tess (her other
     * phone gave her a head picture) reads Ugo's text and signs out; the app is started again and
     * Ugo signs in, and his chats list Tess's text; he signs out and Tess signs in again: the more
     * tab names her, and her answer in Ugo's chat shows her own picture.
     */
    @Test
    public void accountSignedInAgainShowsItsOwnCard() throws Exception {
        AppHarness.headPictureFromOtherPhone(TESS, MediaJobsTest.jpeg("tess.jpg"));
        SelranoMainActivity main = host.signIn(TESS, TESS_PASSWORD);
        chatListed(main, UGO, UGO_PASSWORD, TESS, "Hi Tess");
        signOut(main);
        host.restart();
        LoginActivity login = signOut(chatListed(host.signIn(UGO, UGO_PASSWORD), TESS, TESS_PASSWORD, UGO, "Hi Ugo"));

        AppHarness.type(login, TESS, TESS_PASSWORD);
        host.tap(login.findViewById(R.id.login_button));
        main = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(TESS);
        host.tap(main.findViewById(R.id.menu_more_layout));
        TextView name = main.fragments[4].getView().findViewById(R.id.username);
        assertEquals("Tess", name.getText().toString());
        host.await("the name laid out", () -> name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
        ListView records = chatListed(main, UGO, UGO_PASSWORD, TESS, "Hello again").findViewById(R.id.chats_record_list);
        records.performItemClick(records.getChildAt(0), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.chat_content)).setText("Hi Ugo");
        host.tap(chat.findViewById(R.id.chat_sendbtn));
        ListView rows = chat.findViewById(R.id.chat_list);
        host.await("her own picture beside her answer, not the placeholder", () -> {
            ViewGroup line = (ViewGroup) ChatJobsTest.bubble(rows, "Hi Ugo").getParent().getParent();
            return AppHarness.showsPicture(line.getChildAt(line.getChildCount() - 1), R.drawable.pin_person_nophoto_74);
        });
    }

    /** The other account's client writes the text to the signed-in account, whose chats tab lists it; the main screen. */
    private SelranoMainActivity chatListed(SelranoMainActivity main, String from, String password, String to, String text) throws XMPPException {
        other = ChatSettingJobsTest.signInOther(from, password);
        ChatSettingJobsTest.send(other, to, text);
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the chat listed with the text", () -> ChatSettingJobsTest.shownRows(records).contains(text));
        other.disconnect();
        return main;
    }

    /** Signs out from the main screen (more, account safety, log out); the login screen. */
    private LoginActivity signOut(SelranoMainActivity main) {
        host.tap(main.findViewById(R.id.menu_more_layout));
        host.tap(main.fragments[4].getView().findViewById(R.id.account_safe));
        host.tap(host.follow(SettingsAccountActivity.class).findViewById(R.id.logoutbtn));
        return host.follow(LoginActivity.class);
    }

    /**
     * One device an account: a sign-in while another device holds the account offers a forced
     * sign-in, which takes the account over; when the other device has taken it back while the
     * app was closed, the next start signs out, says why and, once confirmed, shows the login screen.
     */
    @Test
    public void accountHeldByAnotherDeviceIsForcedOrSignedOut() throws IOException {
        otherPhoneTakes(CAROL);
        LoginActivity login = host.startApp(LoginActivity.class);
        AppHarness.type(login, CAROL, CAROL_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        AlertDialog offer = awaitDialog(login.getString(R.string.force_login));
        assertNull(host.nextStarted());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(CAROL);

        host.restart();
        otherPhoneTakes(CAROL);
        host.startApp(SelranoMainActivity.class);
        AlertDialog signedOut = awaitDialog(login.getString(R.string.force_login_out));
        host.await("the connection closed", () -> XmppConnection.connection == null);
        signedOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(LoginActivity.class);
        assertFalse(SelranoUtil.loadLoginConfig(host.app, true).isAutoLogin());
    }

    /**
     * An account that has not agreed to the user agreement: the sign-in shows it first, and once
     * the user agrees, the login screen goes on to sign in.
     */
    @Test
    public void signInAsksForTheUserAgreementFirst() throws IOException {
        callWebService("ws/account/makeUserAgreement", "{\"username\":\"" + BOB + "\",\"isAgree\":false}");
        LoginActivity login = host.startApp(LoginActivity.class);
        AppHarness.type(login, BOB, BOB_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        MakeUserAgreementActivity agreement = host.follow(MakeUserAgreementActivity.class);

        assertTrue("the agreement's page takes the room left", agreement.findViewById(R.id.webView).getHeight() > 0);
        agreement.findViewById(R.id.tv_agree).performClick();
        host.await("the agreement answered", agreement::isFinishing);
        // the system hands the screen's result back to the login screen
        shadowOf(login).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(BOB);
    }

    /** Another phone signs in with the account and holds it (the web service binds it to that device). */
    static void otherPhoneTakes(String account) throws IOException {
        callWebService("ws/account/bindDevice", "{\"username\":\"" + account + "\",\"deviceUUID\":\"other-phone\"}");
    }

    /** What another client does through the stand-in web service. */
    private static void callWebService(String path, String json) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(ApiServer.start(0) + path).openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, call.getResponseCode());
    }

    /** Waits for the app to show a dialog with the message. */
    private AlertDialog awaitDialog(String message) {
        host.await("a dialog saying " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
