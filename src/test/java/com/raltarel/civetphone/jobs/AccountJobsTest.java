package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import android.media.AudioManager;
import android.widget.PopupMenu;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.raltarel.civetphone.app.ui.WebSelranoLoginActivity;
import com.raltarel.civetphone.app.ui.ActivateAccountActivity;
import com.raltarel.civetphone.app.ui.EditSelranoIdActivity;
import com.raltarel.civetphone.app.ui.FindValidateActivity;
import com.raltarel.civetphone.app.ui.ValidatePhoneActivity;
import com.raltarel.civetphone.app.ui.SelranoOpenSDKActivity;
import com.raltarel.civetphone.app.ui.SplashActivity;
import com.raltarel.civetphone.app.ui.IdentifyActivity;
import android.net.Uri;
import java.time.Duration;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.view.widget.ComBarcodeView;
import com.raltarel.civetphone.stub.ApiServer;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.robolectric.shadow.api.Shadow;
import selrano.config.AppConstant;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadows.ShadowPopupMenu;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.ChangePasswordActivity;
import com.raltarel.civetphone.app.ui.ClearMemoryActivity;
import com.raltarel.civetphone.app.ui.AccountDbDetailsActivity;
import com.raltarel.civetphone.app.ui.DeviceRecordActivity;
import com.raltarel.civetphone.app.ui.CountryCodeActivity;
import com.raltarel.civetphone.app.ui.CustomerCenterActivity;
import com.raltarel.civetphone.app.ui.FindPwdMainActivity;
import com.raltarel.civetphone.app.ui.LanguageActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.LoginVerifyActivity;
import com.raltarel.civetphone.app.ui.MyInfoSetActivity;
import com.raltarel.civetphone.app.ui.PicturesViewActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.EmailBindingNewActivity;
import com.raltarel.civetphone.app.ui.VerifyCodeActivity;
import com.raltarel.civetphone.app.ui.NewPhoneEditActivity;
import com.raltarel.civetphone.app.ui.PhoneBundingActivity;
import com.raltarel.civetphone.app.ui.PhoneEditActivity;
import com.raltarel.civetphone.app.ui.FirstLoginActivity;
import com.raltarel.civetphone.app.ui.FirstLoginSelranoActivity;
import com.zentaria.ess.ZSFPhoneBundingActivity;
import androidx.viewpager.widget.ViewPager;
import com.raltarel.civetphone.app.ui.LoginByPhoneActivity;
import com.raltarel.civetphone.app.ui.MakeUserAgreementActivity;
import com.raltarel.civetphone.app.ui.NewCountryCodeActivity;
import com.raltarel.civetphone.app.ui.NewFindChooseStyleActivity;
import com.raltarel.civetphone.app.ui.RegisterActivity;
import com.raltarel.civetphone.app.ui.ResetPwdActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.SettingsCommonActivity;
import com.raltarel.civetphone.app.ui.ValidateCodeActivity;
import com.raltarel.civetphone.app.ui.ValidateSuccessActivity;
import com.raltarel.civetphone.app.ui.VerifCodeActivity;
import com.raltarel.civetphone.stub.AccountRoutes;
import com.raltarel.civetphone.stub.FxTokenApi;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import util.ActionSheetItem;
import java.util.TimeZone;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowConnectivityManager;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.VerifyEditText;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.text.SimpleDateFormat;
import java.io.IOException;

import app.store.VCardDao;
import app.store.MessageDao;
import app.store.SafeLoginStore;
import app.message.NormalMessage;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.MyDownEmojiActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import com.raltarel.view.widget.emoji.EmojiView;
import java.util.List;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register, phone sign-in, passwords, bindings, profile, devices, token, web sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final AppHarness host = new AppHarness();
    /** A friend's own client, writing to the signed-in account. */
    private XMPPConnection friend;

    @After
    public void tearDown() {
        if (friend != null) {
            friend.disconnect();
        }
        host.close();
    }

    /**
     * A new account is registered (name, nickname, phone, password), the code sent to the
     * phone confirms it, the user agrees and is signed in; it keeps getting Olga's messages past
     * account safety and the mall, and signs in again afterwards. An empty field and a
     * wrong code are refused.
     */
    @Test
    public void registerConfirmByCodeAndSignIn() throws XMPPException {
        host.startApp(LoginActivity.class);
        RegisterActivity register = host.start(RegisterActivity.class, new Intent(host.app, RegisterActivity.class));
        tapWord(register, R.id.register_button, R.string.register);
        assertEquals(register.getString(R.string.no_name_blank), ShadowToast.getTextOfLatestToast());

        setText(register, R.id.register_firstname, "Nora");
        setText(register, R.id.register_edit, "Nora");
        host.tap(register.findViewById(R.id.register_area));
        CountryCodeActivity countries = host.follow(CountryCodeActivity.class);
        clickRow(countries.findViewById(R.id.country_code_list), "Japan(81)");
        shadowOf(register).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+81", ((TextView) register.findViewById(R.id.register_phone_text)).getText().toString());
        setText(register, R.id.register_telphone, "9012000801");
        setText(register, R.id.registessr_password_edit, "Nora2024");
        tapWord(register, R.id.register_button, R.string.register);
        clickInDialog(register.getString(R.string.confirm));
        ValidateCodeActivity validate = host.follow(ValidateCodeActivity.class);
        String number = validate.getIntent().getStringExtra("userNo");
        String code = AccountRoutes.codeSentTo("+819012000801");
        assertNotNull(code);

        setText(validate, R.id.validate_code, wrong(code));
        tapWord(validate, R.id.register_button, R.string.next_step);
        awaitToast(validate.getString(R.string.validate_fail));
        setText(validate, R.id.validate_code, code);
        tapWord(validate, R.id.register_button, R.string.next_step);
        ValidateSuccessActivity success = host.follow(ValidateSuccessActivity.class);
        success.findViewById(R.id.login_bt).performClick();
        agree(success);
        SelranoMainActivity main = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(number);
        chatsKeptPastAccountSafetyAndMall(main, number, SettingsJobsTest.OLGA, SettingsJobsTest.OLGA_PASSWORD);

        // the next start signs the new account in by itself, on both servers
        host.restart();
        host.startApp(SelranoMainActivity.class);
        host.awaitSignedIn(number);
    }

    /**
     * The gender: Nora taps register before giving her phone (refused: the app then
     * counts her a woman, male being unticked), ticks male and registers; the new account's card
     * on the web API is a man's.
     */
    @Test
    public void registerKeepsTheGenderTickedLast() {
        host.startApp(LoginActivity.class);
        RegisterActivity register = host.start(RegisterActivity.class, new Intent(host.app, RegisterActivity.class));
        setText(register, R.id.register_firstname, "Nora");
        setText(register, R.id.register_edit, "Nora");
        tapWord(register, R.id.register_button, R.string.register);
        assertEquals(register.getString(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());

        host.tap(register.findViewById(R.id.sex_man));
        setText(register, R.id.register_telphone, "13900030803");
        setText(register, R.id.registessr_password_edit, "Nora2024");
        tapWord(register, R.id.register_button, R.string.register);
        clickInDialog(register.getString(R.string.confirm));
        String number = host.follow(ValidateCodeActivity.class).getIntent().getStringExtra("userNo");
        String card = browser("ws/account/getVCardWithTime", "{\"selranoNo\":\"" + number + "\",\"time\":\"\"}");
        assertTrue(card, card.contains("\"SEX\":\"男\""));
    }

    /**
     * Signed in, the user changes the password from the more tab's account safety; a wrong
     * old password is refused on the screen. The new password signs in next time. Before that, its
     * forgotten password entry checks the code sent to the bound phone (FindValidateActivity); a
     * wrong code is refused.
     */
    @Test
    public void changePasswordFromAccountSafety() {
        SettingsAccountActivity account = accountSafety(host.signIn("10801", "Civet10801"));
        assertFalse(account.findViewById(R.id.editid).isShown()); // the ID is edited in its dialog
        host.tap(account.findViewById(R.id.my_pwd_layout));
        ChangePasswordActivity change = host.follow(ChangePasswordActivity.class);

        // the forgotten password: the code sent to the bound phone is checked (a wrong one is refused)
        change.findViewById(R.id.forget_password_tv).performClick();
        host.await("the ways to find it", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.phone_find_btn) != null);
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.phone_find_btn));
        FindValidateActivity find = host.follow(FindValidateActivity.class);
        clickInDialog(find.getString(R.string.confirm));
        setText(find, R.id.phone_code_edit, wrong(AccountRoutes.codeSentTo("13800010801")));
        host.tap(find.findViewById(R.id.next_btn));
        clickInDialog(find.getString(R.string.confirm));
        awaitToast(find.getString(R.string.validate_error));
        setText(find, R.id.phone_code_edit, AccountRoutes.codeSentTo("13800010801"));
        host.tap(find.findViewById(R.id.next_btn));
        clickInDialog(find.getString(R.string.confirm));
        awaitToast(find.getString(R.string.find_success));
        assertTrue(find.isFinishing());

        setText(change, R.id.oldpwd, "Wrong10801");
        setText(change, R.id.pwdfirst, "Dora2025");
        setText(change, R.id.pwdsecond, "Dora2025");
        assertFalse(change.findViewById(R.id.modyBtn).isShown());
        tapWord(change, R.id.confirm_btn, R.string.confirm);
        assertEquals(change.getString(R.string.old_password_error), ((TextView) change.findViewById(R.id.old_txt)).getText().toString());
        setText(change, R.id.oldpwd, "Civet10801");
        tapWord(change, R.id.confirm_btn, R.string.confirm);
        clickInDialog(change.getString(R.string.modify_psw_seccess));

        LoginActivity login = signOut(account);
        AppHarness.type(login, "10801", "Civet10801");
        login.findViewById(R.id.login_button).performClick();
        awaitToast(login.getString(R.string.validate_error_psw));
        AppHarness.type(login, "10801", "Dora2025");
        login.findViewById(R.id.login_button).performClick();
        host.follow(SelranoMainActivity.class);
        host.awaitSignedIn("10801");
    }

    /**
     * Signing in by phone: the country code is chosen, the account and its phone are given
     * and the code sent to the phone signs the account in. A phone that is not the account's and a
     * wrong code are refused. Then its first login activates a new account: its ID number (a wrong
     * one is refused), a code sent to the phone it gives and its own password sign it in. On the
     * way the activation's language entry and the new password screen's help centre open.
     */
    @Test
    public void signInByPhoneCode() {
        LoginActivity login = host.startApp(LoginActivity.class);
        login.findViewById(R.id.login_by_phone).performClick();
        LoginByPhoneActivity byPhone = host.follow(LoginByPhoneActivity.class);
        assertTrue(showsNoWords(byPhone.findViewById(R.id.username_div_h)));
        host.tap(byPhone.findViewById(R.id.countrycode));
        NewCountryCodeActivity countries = host.follow(NewCountryCodeActivity.class);
        clickRow(countries.findViewById(R.id.country_code_list), "China");
        shadowOf(byPhone).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+86", ((TextView) byPhone.findViewById(R.id.code)).getText().toString());

        setText(byPhone, R.id.ui_username_input, "10803");
        setText(byPhone, R.id.ui_phoneno_input, "13800010804");
        byPhone.findViewById(R.id.ui_login_btn).performClick();
        clickInDialog(byPhone.getString(R.string.go_to_login_btn));
        assertNull(host.nextStarted());
        setText(byPhone, R.id.ui_phoneno_input, "13800010803");
        byPhone.findViewById(R.id.ui_login_btn).performClick();
        VerifCodeActivity verify = host.follow(VerifCodeActivity.class);
        String code = AccountRoutes.codeSentTo("+8613800010803");
        EditText codeInput = ((VerifyEditText) verify.findViewById(R.id.vet2)).getmEditText();
        codeInput.setText(wrong(code));
        verify.findViewById(R.id.ui_send_btn).performClick();
        clickInDialog(verify.getString(R.string.re_enter));
        codeInput.setText(code);
        verify.findViewById(R.id.ui_send_btn).performClick();
        SelranoMainActivity main = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn("10803");

        // the first login activates a new account: its ID number (a wrong one is refused), then a code sent to its phone and its own password
        login = signOut(accountSafety(main));
        host.tap(login.findViewById(R.id.login_by_phone));
        byPhone = host.follow(LoginByPhoneActivity.class);
        host.tap(byPhone.findViewById(R.id.first_login));
        ActivateAccountActivity activate = host.follow(ActivateAccountActivity.class);
        assertTrue(showsNoWords(activate.findViewById(R.id.username_div_h)));
        host.tap(activate.findViewById(R.id.language_layout));
        host.back(host.followOver(activate, LanguageActivity.class));
        setText(activate, R.id.ui_username_input, "12901");
        setText(activate, R.id.ui_id_input, "110101199303031235");
        host.tap(activate.findViewById(R.id.agreement_icon));
        host.tap(activate.findViewById(R.id.ui_next_btn));
        awaitToast(activate.getString(R.string.the_id_number_is_wrong));
        setText(activate, R.id.ui_id_input, "110101199303031234");
        host.tap(activate.findViewById(R.id.ui_next_btn));
        ValidatePhoneActivity phone = host.follow(ValidatePhoneActivity.class);
        setText(phone, R.id.ui_phoneno_input, "2065550129");
        host.tap(phone.findViewById(R.id.send_btn));
        verify = host.follow(VerifCodeActivity.class);
        ((VerifyEditText) verify.findViewById(R.id.vet2)).getmEditText().setText(
                AccountRoutes.codeSentTo(((TextView) phone.findViewById(R.id.code)).getText() + "2065550129"));
        host.tap(verify.findViewById(R.id.ui_send_btn));
        ResetPwdActivity reset = host.follow(ResetPwdActivity.class);
        host.tap(reset.findViewById(R.id.help_center));
        host.back(host.followOver(reset, CustomerCenterActivity.class));
        setText(reset, R.id.set_pwd_input, "Nell2025");
        setText(reset, R.id.check_pwd_input, "Nell2025");
        host.tap(reset.findViewById(R.id.send_btn));
        host.follow(SelranoMainActivity.class);
        host.awaitSignedIn("12901");
    }

    /**
     * Activating a new account, Yelena turns the phone while her code is checked: the screen is
     * made again and the old one's late answer ends no thread of the app.
     */
    @Test
    public void activationCodeCheckedWhileTheScreenIsMadeAgain() throws InterruptedException {
        LoginActivity login = host.startApp(LoginActivity.class);
        host.tap(login.findViewById(R.id.login_by_phone));
        host.tap(host.follow(LoginByPhoneActivity.class).findViewById(R.id.first_login));
        ActivateAccountActivity activate = host.follow(ActivateAccountActivity.class);
        setText(activate, R.id.ui_username_input, "12902");
        setText(activate, R.id.ui_id_input, "110101199404041234");
        host.tap(activate.findViewById(R.id.agreement_icon));
        host.tap(activate.findViewById(R.id.ui_next_btn));
        ValidatePhoneActivity phone = host.follow(ValidatePhoneActivity.class);
        setText(phone, R.id.ui_phoneno_input, "2065550130");
        host.tap(phone.findViewById(R.id.send_btn));
        VerifCodeActivity verify = host.follow(VerifCodeActivity.class);
        ((VerifyEditText) verify.findViewById(R.id.vet2)).getmEditText().setText(
                AccountRoutes.codeSentTo(((TextView) phone.findViewById(R.id.code)).getText() + "2065550130"));
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            Thread[] check = new Thread[1];
            synchronized (AccountRoutes.class) { // the stand-in checks a code under this lock: its answer comes after the turn
                host.tap(verify.findViewById(R.id.ui_send_btn));
                host.await("the code being checked", () -> (check[0] = Thread.getAllStackTraces().entrySet().stream()
                        .filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(VerifCodeActivity.class.getName() + "$")))
                        .map(java.util.Map.Entry::getKey).findFirst().orElse(null)) != null);
                verify.recreate();
                host.idle();
                assertTrue(verify.isDestroyed());
            }
            check[0].join(AppHarness.TIMEOUT_MS);
            assertEquals("no thread of the app ended by an error", List.of(), died);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * A forgotten password while the web service cannot be reached: the number's lookup fails,
     * the user is told it was not found and no reset screen opens.
     */
    @Test
    public void forgottenPasswordLookupThatFails() {
        host.startApp(LoginActivity.class);
        FindPwdMainActivity find = host.start(FindPwdMainActivity.class, new Intent(host.app, FindPwdMainActivity.class));
        String service = AppConstant.webServiceUrl;
        AppConstant.webServiceUrl = "http://127.0.0.1:1/"; // nothing listens there
        try {
            setText(find, R.id.ui_username_input, "10802");
            host.tap(find.findViewById(R.id.next_step_btn));
            host.await("the lookup's outcome", () -> ShadowToast.getTextOfLatestToast() != null || shadowOf(host.app).peekNextStartedActivity() != null);
            assertNull(host.nextStarted());
            assertEquals(find.getString(R.string.Job_number_no_found), ShadowToast.getTextOfLatestToast());
        } finally {
            AppConstant.webServiceUrl = service;
        }
    }

    /**
     * A forgotten password: the account number leads to the choice of where the code goes,
     * the code sent to the bound phone opens the new password screen, and the new password signs
     * in; afterwards the old one is refused. An unknown number and a wrong code are refused.
     */
    @Test
    public void findForgottenPasswordByPhoneCode() {
        host.startApp(LoginActivity.class);
        FindPwdMainActivity find = host.start(FindPwdMainActivity.class, new Intent(host.app, FindPwdMainActivity.class));
        setText(find, R.id.ui_username_input, "10899");
        find.findViewById(R.id.next_step_btn).performClick();
        awaitToast(find.getString(R.string.Job_number_no_found));
        setText(find, R.id.ui_username_input, "10802");
        find.findViewById(R.id.next_step_btn).performClick();
        NewFindChooseStyleActivity choose = host.follow(NewFindChooseStyleActivity.class);
        assertEquals("13800****02", ((TextView) choose.findViewById(R.id.setphone)).getText().toString());

        host.tap(choose.findViewById(R.id.send_tophone));
        VerifCodeActivity verify = host.follow(VerifCodeActivity.class);
        String code = AccountRoutes.codeSentTo("13800010802");
        EditText codeInput = ((VerifyEditText) verify.findViewById(R.id.vet2)).getmEditText();
        codeInput.setText(wrong(code));
        verify.findViewById(R.id.ui_send_btn).performClick();
        clickInDialog(verify.getString(R.string.re_enter));
        codeInput.setText(code);
        verify.findViewById(R.id.ui_send_btn).performClick();
        ResetPwdActivity reset = host.follow(ResetPwdActivity.class);
        setText(reset, R.id.set_pwd_input, "Evan2025");
        setText(reset, R.id.check_pwd_input, "Evan2025");
        reset.findViewById(R.id.send_btn).performClick();
        clickInDialog(reset.getString(R.string.account_activate_confirm));
        SelranoMainActivity main = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn("10802");

        LoginActivity login = signOut(accountSafety(main));
        AppHarness.type(login, "10802", "Civet10802");
        login.findViewById(R.id.login_button).performClick();
        awaitToast(login.getString(R.string.validate_error_psw));
    }

    /**
     * From account safety the user unbinds the phone, binds a new one with the code sent to
     * it, and binds a new mail address (kept waiting for the mail's confirmation); the server keeps
     * them and account safety shows them. A phone another account holds is refused.
     */
    @Test
    public void bindPhoneAndMailFromAccountSafety() {
        SelranoMainActivity main = host.signIn("10804", "Civet10804");
        SettingsAccountActivity account = accountSafety(main);
        awaitText(account, R.id.my_phone_text, "13800010804");
        host.tap(account.findViewById(R.id.my_phone_layout));
        PhoneBundingActivity bound = host.follow(PhoneBundingActivity.class);
        bound.findViewById(R.id.change_phone_bnt).performClick();
        clickInDialog(bound.getString(R.string.confirm));
        NewPhoneEditActivity edit = host.follow(NewPhoneEditActivity.class);

        setText(edit, R.id.phoneno, "13800010805");
        edit.findViewById(R.id.SendCode).performClick();
        allowAsked(edit);
        awaitToast(edit.getString(R.string.phone_bund_errormsg));
        setText(edit, R.id.phoneno, "13900010804");
        edit.findViewById(R.id.SendCode).performClick();
        VerifyCodeActivity verify = host.follow(VerifyCodeActivity.class);
        setText(verify, R.id.codeEdit, AccountRoutes.codeSentTo("+8613900010804"));
        verify.findViewById(R.id.sendBtn).performClick();
        clickInDialog(verify.getString(R.string.confirm));
        awaitText(verify.getString(R.string.phone_has_been_bound)).findViewById(R.id.comfirm).performClick();
        assertTrue(verify.isFinishing());

        account = accountSafety(main);
        awaitText(account, R.id.my_phone_text, "+8613900010804");
        host.tap(account.findViewById(R.id.my_email_layout));
        EmailBindingNewActivity mail = host.follow(EmailBindingNewActivity.class);
        mail.findViewById(R.id.btn_operate).performClick();
        clickInDialog(mail.getString(R.string.confirm));
        awaitText(mail, R.id.btn_operate, mail.getString(R.string.save));
        setText(mail, R.id.email_edit, "gus.new@example.com");
        mail.findViewById(R.id.btn_operate).performClick();
        awaitText(mail, R.id.bunding_email_text, mail.getString(R.string.email_validate_compain));
        assertNotNull(AccountRoutes.codeSentTo("gus.new@example.com"));
        account = accountSafety(main);
        awaitText(account, R.id.my_email_text, account.getString(R.string.email_not_validate));
    }

    /**
     * From the more tab's personal file the user looks at the head picture and changes the
     * nickname; the card on the web API changes, the profile page (MyInfoSetActivity) shows it and
     * so does the more tab after the next start. An empty nickname is refused. The own ID
     * (EditSelranoIdActivity) is kept by the server and shown in account safety; one another
     * account has is refused.
     */
    @Test
    public void editNicknameFromPersonalFile() {
        SelranoMainActivity main = host.signIn("10805", "Civet10805");
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.personal_file));
        SettingsPersonalInfoActivity info = host.follow(SettingsPersonalInfoActivity.class);
        awaitText(info, R.id.personal_nickname, "Hana");
        info.findViewById(R.id.personal_head).performClick();
        host.follow(PicturesViewActivity.class);
        awaitToast(info.getString(R.string.load_pic_no_img));

        info.findViewById(R.id.edit_nickname).performClick();
        View dialog = awaitText("Hana");
        ((EditText) dialog.findViewById(R.id.editTextTextPersonName)).setText("");
        dialog.findViewById(R.id.button_confirm).performClick();
        assertEquals(info.getString(R.string.nick_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editTextTextPersonName)).setText("Hanna");
        dialog.findViewById(R.id.button_confirm).performClick();
        host.await("the nickname saved", () -> "Hanna".equals(VCardDao.getInstance(host.app).getVCardInfo("10805@localhost").getNickname()));
        MyInfoSetActivity me = host.start(MyInfoSetActivity.class, new Intent(host.app, MyInfoSetActivity.class));
        assertEquals("Hanna", ((TextView) me.findViewById(R.id.nickname)).getText().toString());

        // the own ID (nothing in the app opens its screen: its manifest entry); one another user took is refused
        browser("ws/account/changeSelranoNo/Ivo10806/10806", null);
        EditSelranoIdActivity id = host.start(EditSelranoIdActivity.class, new Intent(host.app, EditSelranoIdActivity.class));
        setText(id, R.id.civetno_edit, "Ivo10806");
        tapWord(id, R.id.nextBtn, R.string.save);
        clickInDialog(id.getString(R.string.confirm));
        awaitToast(id.getString(R.string.civetno_already_having));
        setText(id, R.id.civetno_edit, "Hana10805");
        host.tap(id.findViewById(R.id.nextBtn));
        clickInDialog(id.getString(R.string.confirm));
        awaitToast(id.getString(R.string.set_civetid_success));
        assertTrue(id.isFinishing());
        awaitText(accountSafety(main), R.id.selranoIdTV, "Hana10805");

        host.restart();
        main = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        main.findViewById(R.id.menu_more_layout).performClick();
        View more = main.fragments[4].getView();
        host.await("the new nickname on the more tab", () -> "Hanna".contentEquals(((TextView) more.findViewById(R.id.username)).getText()));
    }

    /**
     * Account safety's device records list the device of the sign-in as the chat server
     * recorded it (its system and model, with the time); the storage screen's account data, from
     * the common settings, lists the chats kept on the phone.
     */
    @Test
    public void deviceRecordsAndAccountData() {
        SelranoMainActivity main = host.signIn("10806", "Civet10806");
        SettingsAccountActivity account = accountSafety(main);
        host.tap(account.findViewById(R.id.frequently));
        DeviceRecordActivity devices = host.follow(DeviceRecordActivity.class);
        ListView list = devices.findViewById(R.id.device_listview);
        // newest first: each sign-in and each reconnect binds the device again and adds a row
        host.await("the sign-in's device listed", () -> list.getChildCount() >= 1);
        View row = list.getChildAt(0);
        assertTrue(row.getHeight() > 0);
        assertEquals("Android", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(Build.MODEL, ((TextView) row.findViewById(R.id.device_model)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.device_create_time)).getText().toString().startsWith(
                new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date())));

        IMMessage held = new IMMessage();
        held.setReceiver("10807@localhost");
        held.setNickname("10807");
        held.setAlias("Jill");
        held.setContent("Kept text");
        MessageDao.getInstance(host.app).insertMessage(held);
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.setting));
        SettingsCommonActivity common = host.followOver(main, SettingsCommonActivity.class);
        common.findViewById(R.id.clear_storage_layout).performClick();
        host.followOver(common, ClearMemoryActivity.class).findViewById(R.id.tv_cs).performClick();
        AccountDbDetailsActivity data = host.follow(AccountDbDetailsActivity.class);
        clickRow(data.findViewById(R.id.db_list), "Jill");
    }

    /**
     * An account that turned on device verification in account safety signs in while
     * another phone holds it: the app offers the safe sign-in, whose verification screen sends a
     * code to the bound phone, which signs the account in here. An empty code is refused.
     */
    @Test
    public void newDeviceIsVerifiedByPhoneCode() throws IOException {
        SettingsAccountActivity account = accountSafety(host.signIn("10807", "Civet10807"));
        CompoundButton verify = account.findViewById(R.id.accepted_device_verification);
        verify.performClick();
        host.await("device verification kept", () -> SafeLoginStore.getInstance(host.app).getNeedSafeLogin(host.app) == 1);
        LoginActivity login = signOut(account);
        SignInJobsTest.otherPhoneTakes("10807");
        AppHarness.type(login, "10807", "Civet10807");
        login.findViewById(R.id.login_button).performClick();
        withText(awaitText(login.getString(R.string.safe_login)), login.getString(R.string.confirm)).performClick();
        LoginVerifyActivity check = host.follow(LoginVerifyActivity.class);
        tapWord(check, R.id.phone_identify_bnt, R.string.findpsw_byphone_note);
        // the code box opens once the app has the send's answer (which also closes its dialogs)
        host.await("the code sent", () -> AccountRoutes.codeSentTo("13800010807") != null && check.findViewById(R.id.edit_verify_code).isEnabled());
        tapWord(check, R.id.con_btn, R.string.confirm);
        awaitToast(check.getString(R.string.code_isempty));
        setText(check, R.id.edit_verify_code, AccountRoutes.codeSentTo("13800010807"));
        host.tap(check.findViewById(R.id.con_btn));
        clickInDialog(check.getString(R.string.confirm));
        host.follow(SelranoMainActivity.class);
        host.awaitSignedIn("10807");
    }

    /**
     * Ivo turned device verification on from another phone; on this phone Gus signs in
     * and out, then Ivo signs in: his account safety shows the switch on.
     */
    @Test
    public void deviceVerificationOfTheNextAccount() {
        browser("ws/mysetting/saveOrUpdateSetting", "<mySettingInfo><myjid>10806@localhost</myjid><needsafelogin>1</needsafelogin></mySettingInfo>");
        LoginActivity login = signOut(accountSafety(host.signIn("10804", "Civet10804")));
        AppHarness.type(login, "10806", "Civet10806");
        login.findViewById(R.id.login_button).performClick();
        SelranoMainActivity main = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn("10806");
        CompoundButton verify = accountSafety(main).findViewById(R.id.accepted_device_verification);
        assertTrue("the device verification switch on", verify.isShown() && verify.isChecked());
    }

    /**
     * A browser shows the code of a new web session; the user scans it from the "+" menu
     * of the chats tab. The app sends the session with the account to the server, and the web
     * view's post is handed on to the session's confirm page, whose confirm signs the browser in
     * as the account.
     * The web sign-in screen (nothing in the app opens it: its manifest entry) keeps no web
     * sign-in notice and says so; signing out of the app ends the web session. A code the server
     * no longer knows opens no page.
     */
    @Test
    @Config(shadows = TabsJobsTest.PostingWebView.class)
    public void webSignInByQrCode() throws Exception {
        SelranoMainActivity main = host.signIn("10808", "Civet10808");
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        host.app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        String code = browser("web/SelranoWeb/getqrcode", null);
        ZBarActivity scanner = scan(main, code.replaceAll("uuid=.*", "uuid=gone"));
        awaitToast(scanner.getString(R.string.io_exception));
        assertNull(host.nextStarted());
        host.back(scanner);

        scan(main, code);
        WebViewActivity page = host.follow(WebViewActivity.class);
        String confirm = ApiServer.start(0) + "web/SelranoWeb/confirm?uuid=" + code.replaceAll(".*uuid=", "");
        // the web view asks for the page through the web service's redirect, saying who asks
        TabsJobsTest.PostingWebView shown = Shadow.extract(page.fragment.webView.getView());
        assertEquals(AppConstant.apiBaseUrl + "Open/oauth/Ad/To?Url=" + URLEncoder.encode(confirm + "&lang=en", StandardCharsets.UTF_8), shown.postedUrl);
        assertTrue(new String(shown.postedData).startsWith("selranoNo=10808&"));
        assertEquals("{\"state\":\"scanned\",\"civetno\":\"10808\"}", browser(code, null));
        // the page the web view shows (its post handed on to the confirm page) and its confirm button
        String shownPage = browser(shown.postedUrl, new String(shown.postedData, StandardCharsets.UTF_8));
        assertTrue(shownPage, shownPage.contains("Sign in to the web as 10808?"));
        browser(new URL(new URL(confirm), shownPage.replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1")).toString(), "");
        assertEquals("{\"state\":\"signedin\",\"civetno\":\"10808\"}", browser(code, null));
        host.back(page);

        WebSelranoLoginActivity web = host.start(WebSelranoLoginActivity.class, new Intent(host.app, WebSelranoLoginActivity.class));
        web.findViewById(R.id.webcivet_logout_btn).performClick();
        assertEquals(web.getString(R.string.webcivet_has_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        signOut(accountSafety(main));
        host.await("the web session ended", () -> browser(code, null).contains("signedout"));
    }

    /**
     * A third-party app's sign-in: signed in before, the user comes from another app whose
     * request opens this one at the splash (its appauth address, with the app's id). The open SDK
     * screen shows the card of the app that the server names, and accepting hands the app a code
     * that the server exchanges for the account.
     */
    @Test
    public void thirdPartyAppSignedInThroughTheSplash() {
        host.signIn("10808", "Civet10808");
        host.restart();
        host.grantPermissions();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/appauth/appauth.html?sid=s1"))
                .setClass(host.app, SplashActivity.class).putExtra("appid", "notes").putExtra("apk_id", "com.example.notes").putExtra("apk_sign", "AB12"));
        host.advance(Duration.ofMillis(3010));
        SelranoOpenSDKActivity sdk = host.follow(SelranoOpenSDKActivity.class);
        host.await("the app's card", () -> sdk.findViewById(R.id.accept_btn).isEnabled());
        assertEquals("Notes", ((TextView) sdk.findViewById(R.id.app_info_name)).getText().toString());
        assertEquals("Your name and head picture\nYour account number", ((TextView) sdk.findViewById(R.id.app_info_contents)).getText().toString());
        sdk.findViewById(R.id.accept_btn).performClick();
        Uri toApp = host.nextStarted().getData();
        assertEquals("notes", toApp.getScheme());
        assertEquals("10808", browser("sub/Interface/OAuth2/GetUser?code=" + toApp.getQueryParameter("code"), null));
    }

    /**
     * The portal's sign-in link: signed in before, the user opens the portal's appauth
     * address of a web session; past the splash the app opens the portal's page of that session.
     */
    @Test
    @Config(shadows = TabsJobsTest.PostingWebView.class)
    public void portalLinkOpensItsSessionThroughTheSplash() {
        host.signIn("10808", "Civet10808");
        host.restart();
        host.grantPermissions();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/appauth/appauth.html?sid=s2"))
                .setClass(host.app, SplashActivity.class));
        host.advance(Duration.ofMillis(3010));
        SelranoMainActivity main = host.follow(SelranoMainActivity.class);
        WebViewActivity page = host.followOver(main, WebViewActivity.class);
        TabsJobsTest.PostingWebView shown = Shadow.extract(page.fragment.webView.getView());
        host.await("the portal's page asked for", () -> shown.postedUrl != null);
        assertEquals(AppConstant.apiBaseUrl + "Open/oauth/Ad/To?Url=" + URLEncoder.encode("https://portal.example/appauth/appauth.html?sid=s2&lang=en", StandardCharsets.UTF_8), shown.postedUrl);
    }

    /**
     * A new account's first sign-in: it signs in with the default password the server gave
     * it and is asked to identify itself; the identification screen takes its ID number (the
     * device's settings hide the hometown and birth date). Once the server matches the number, the
     * account signs in and, as it has the default password, sets its own, then binds its phone by
     * the code sent there and reaches the main screen, where it keeps getting Oskar's messages past
     * account safety and the mall. The new password signs in next time, the default one
     * no longer. A wrong ID number and the default password as the new one are refused.
     */
    @Test
    public void newAccountIdentifiesOnFirstSignIn() throws XMPPException {
        LoginActivity login = host.startApp(LoginActivity.class);
        String initial = login.getString(R.string.default_pwd);
        AppHarness.type(login, "10809", initial);
        login.findViewById(R.id.login_button).performClick();
        IdentifyActivity identify = host.follow(IdentifyActivity.class);
        setText(identify, R.id.idET, "110101199001011235");
        tapWord(identify, R.id.nextBtn, R.string.next_step);
        awaitToast(identify.getString(R.string.identify_datas_error));
        setText(identify, R.id.idET, "110101199001011234");
        host.tap(identify.findViewById(R.id.submitBtn));
        // signed in, the account still has the default password: the app asks for its own
        ChangePasswordActivity first = host.follow(ChangePasswordActivity.class);
        assertEquals("first", first.getIntent().getStringExtra("flag"));
        assertFalse(first.findViewById(R.id.oldpwdlayout).isShown());
        host.awaitSignedIn("10809");
        setText(first, R.id.pwdfirst, initial);
        setText(first, R.id.pwdsecond, initial);
        tapWord(first, R.id.modyBtn, R.string.confirm);
        assertEquals(first.getString(R.string.password_no_same), ((TextView) first.findViewById(R.id.must_txt)).getText().toString());
        setText(first, R.id.pwdfirst, "Lea20250");
        setText(first, R.id.pwdsecond, "Lea20250");
        host.tap(first.findViewById(R.id.modyBtn));

        // no phone yet: the binding screen, which the user may skip, then the code sent to the phone binds it
        PhoneBundingActivity bind = host.follow(PhoneBundingActivity.class);
        assertTrue(bind.findViewById(R.id.bund_ignore_btn).isShown());
        assertEquals(bind.getString(R.string.skip), ((TextView) bind.findViewById(R.id.bund_ignore_btn)).getText().toString());
        bind.findViewById(R.id.start_bunding_btn).performClick();
        PhoneEditActivity edit = host.followOver(bind, PhoneEditActivity.class);
        setText(edit, R.id.phone_edit, "13900010809");
        tapWord(edit, R.id.send_code_to_phone, R.string.send_code);
        clickInDialog(edit.getString(R.string.confirm));
        host.await("the code sent", () -> edit.findViewById(R.id.code_edit).isEnabled());
        setText(edit, R.id.code_edit, AccountRoutes.codeSentTo("+8613900010809"));
        edit.findViewById(R.id.bind_phone_confirm).performClick();
        clickInDialog(edit.getString(R.string.confirm));
        SelranoMainActivity main = host.follow(SelranoMainActivity.class);
        chatsKeptPastAccountSafetyAndMall(main, "10809", MediaJobsTest.OSKAR, MediaJobsTest.OSKAR_PASSWORD);
        SettingsAccountActivity account = accountSafety(main);
        awaitText(account, R.id.my_phone_text, "+8613900010809");

        LoginActivity again = signOut(account);
        AppHarness.type(again, "10809", initial);
        again.findViewById(R.id.login_button).performClick();
        awaitToast(again.getString(R.string.validate_error_psw));
        AppHarness.type(again, "10809", "Lea20250");
        again.findViewById(R.id.login_button).performClick();
        host.follow(SelranoMainActivity.class);
        host.awaitSignedIn("10809");
    }

    /**
     * The first start's guide: the first sign-in's phone binding screen of the zentaria
     * package (nothing in the app opens it: its manifest entry, with the account and the first
     * start's flags) shows the phone the server has bound; skipping it opens the guide
     * (FirstLoginActivity), whose pages are laid out and whose start button opens the main screen.
     */
    @Test
    public void firstStartGuideAfterThePhoneBinding() {
        host.signIn("10808", "Civet10808");
        ZSFPhoneBundingActivity bind = host.start(ZSFPhoneBundingActivity.class, new Intent(host.app, ZSFPhoneBundingActivity.class)
                .putExtra("selranoNo", "10808").putExtra("flag", "first").putExtra("isfirststart", "firststart"));
        host.await("the bound phone shown", () -> bind.findViewById(R.id.unbunding_phone_text) != null);
        assertEquals(bind.getString(R.string.unbunding_phone, "13800010808"),
                ((TextView) bind.findViewById(R.id.unbunding_phone_text)).getText().toString());
        tapWord(bind, R.id.bund_ignore_btn, R.string.complete);
        FirstLoginActivity guide = host.follow(FirstLoginActivity.class);
        ViewPager pages = guide.findViewById(R.id.more_viewPager);
        assertEquals(5, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0).getHeight() > 0);
        guide.pageViews.get(pages.getCurrentItem()).findViewById(R.id.startBtn).performClick();
        host.follow(SelranoMainActivity.class);
        assertTrue(guide.isFinishing());
    }

    /**
     * The first sign-in screen (FirstLoginSelranoActivity; nothing in the app opens it: its
     * manifest entry): a new account's number is checked on the server, and the account goes on to
     * identify itself by its ID number, then is signed in with the default password and asked for
     * its own. An empty number and a number the server does not know are refused.
     */
    @Test
    public void newAccountStartsAtTheFirstSignInScreen() {
        host.startApp(LoginActivity.class);
        FirstLoginSelranoActivity first = host.start(FirstLoginSelranoActivity.class, new Intent(host.app, FirstLoginSelranoActivity.class));
        setText(first, R.id.civetno_edit, " ");
        first.findViewById(R.id.nextBtn).performClick();
        assertEquals(first.getString(R.string.account_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        setText(first, R.id.civetno_edit, "11899");
        first.findViewById(R.id.nextBtn).performClick();
        awaitToast(first.getString(R.string.civetno_first_input_error));

        setText(first, R.id.civetno_edit, "11806");
        first.findViewById(R.id.nextBtn).performClick();
        IdentifyActivity identify = host.follow(IdentifyActivity.class);
        assertEquals("first", identify.getIntent().getStringExtra("flag"));
        setText(identify, R.id.idET, "110101199202021234");
        tapWord(identify, R.id.nextBtn, R.string.next_step);
        ChangePasswordActivity password = host.follow(ChangePasswordActivity.class);
        assertEquals("first", password.getIntent().getStringExtra("flag"));
        host.awaitSignedIn("11806");
    }

    /**
     * The one-time password: at sign-in the app takes the account's seed from the token
     * service (through the OAuth server its setting names) and the service's time, 5 minutes ahead
     * of the device's; the apps tab's dynamic token opens TokenDialog, which shows the token the
     * token library computes from them, and the service accepts it. Its clock moves on 3 minutes;
     * offline, the dialog's time sync (its menu) says so and the token stays; online, it takes the
     * new time and shows another token, accepted too. The device is in the zone the code computes
     * for (UTC+8).
     */
    @Test
    public void oneTimePasswordFromTheSeedAndServerTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        FxTokenApi.setClockAhead(Duration.ofMinutes(5));
        try {
            SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
            host.await("the token's seed kept", () -> ActionSheetItem.getInstance(host.app).getInt("token_key", 0) > 0);
            main.findViewById(MainTabConfig.getTabLayoutIds()[2]).performClick();
            View entry = main.fragments[2].getView().findViewById(R.id.dynamic_token);
            host.idle();
            assertTrue(entry.getHeight() > 0);
            entry.performClick();
            Dialog token = ShadowDialog.getLatestDialog();
            host.await("the token shown", () -> tokenShown(token).length() == 6);
            String first = tokenShown(token);
            assertTrue(first, FxTokenApi.accepts(AppHarness.ALICE, first));

            FxTokenApi.setClockAhead(Duration.ofMinutes(8));
            // offline, the time sync says so and the token stays
            ShadowConnectivityManager network = shadowOf(host.app.getSystemService(ConnectivityManager.class));
            NetworkInfo connected = host.app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            network.setActiveNetworkInfo(null);
            syncTokenTime(token);
            awaitToast(host.app.getString(R.string.io_exception));
            network.setActiveNetworkInfo(connected);
            assertEquals(first, tokenShown(token));
            syncTokenTime(token);
            host.await("the token of the service's new time", () -> FxTokenApi.accepts(AppHarness.ALICE, tokenShown(token)));
            assertNotEquals(first, tokenShown(token));
            token.onBackPressed();
            host.idle();
        } finally {
            FxTokenApi.setClockAhead(Duration.ZERO);
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers

    /** The token dialog's menu: time sync. */
    private void syncTokenTime(Dialog token) {
        token.findViewById(R.id.token_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_timesync_sync));
        host.idle();
    }

    /** The token's characters that TokenDialog shows ("-" where none). */
    private static String tokenShown(Dialog token) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.token_number_1, R.id.token_number_2, R.id.token_number_3, R.id.token_number_4,
                R.id.token_number_5, R.id.token_number_6, R.id.token_number_7, R.id.token_number_8}) {
            shown.append(((TextView) token.findViewById(id)).getText().toString().replace("-", ""));
        }
        return shown.toString();
    }

    /** The chats tab's "+" menu opens the scanner, whose camera sees the code. */
    private ZBarActivity scan(SelranoMainActivity main, String code) {
        main.findViewById(R.id.menu_contact_layout).performClick();
        main.findViewById(R.id.actionbar_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3));
        ZBarActivity scanner = host.followOver(main, ZBarActivity.class);
        try {
            Field reader = BarcodeView.class.getDeclaredField("callback");
            reader.setAccessible(true);
            ((BarcodeCallback) reader.get(((ComBarcodeView) scanner.findViewById(R.id.barcode_scanner)).barView))
                    .barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        host.idle();
        return scanner;
    }

    /** A browser's call to the web server (a body: POST); the answer, "" on an error status. */
    private static String browser(String address, String body) {
        try {
            HttpURLConnection call = (HttpURLConnection) new URL(address.startsWith("http") ? address : ApiServer.start(0) + address).openConnection();
            if (body != null) {
                call.setDoOutput(true);
                call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (call.getResponseCode() != 200) {
                return "";
            }
            try (InputStream in = call.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user allows the permissions the screen asked for; the system answers the screen. */
    private void allowAsked(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    private void awaitText(Activity screen, int id, String text) {
        host.await(text + " shown", () -> text.contentEquals(((TextView) screen.findViewById(id)).getText()));
    }

    /** The more tab's account safety entry. */
    private SettingsAccountActivity accountSafety(SelranoMainActivity main) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.account_safe));
        SettingsAccountActivity account = host.follow(SettingsAccountActivity.class);
        // the screen drops the stored card and fetches it again in an AsyncTask; AsyncTasks run one after
        // another, so a step queued behind it runs once it has ended: the card saved again, the screen's texts posted
        AtomicBoolean fetched = new AtomicBoolean();
        AsyncTask.execute(() -> fetched.set(true));
        host.await("the card fetched", fetched::get);
        host.idle();
        return account;
    }

    /**
     * The friend's message to the signed-in account is listed in its chats tab; the user opens
     * account safety and the mall (from the friend's chat, as its emoji panel leads there) and
     * comes back: the friend's next message is listed too, and both are kept in the account's own
     * database.
     */
    private void chatsKeptPastAccountSafetyAndMall(SelranoMainActivity main, String account, String friendAccount,
            String friendPassword) throws XMPPException {
        friend = ChatSettingJobsTest.signInOther(friendAccount, friendPassword);
        ChatSettingJobsTest.send(friend, account, "Welcome aboard");
        listed(main, "Welcome aboard");
        host.back(accountSafety(main));
        clickRow(listed(main, "Welcome aboard"), "Welcome aboard");
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.tap(chat.findViewById(R.id.chat_smileybtn));
        EmojiView emoji = chat.findViewById(R.id.emoji_pageview);
        ViewGroup bar = (ViewGroup) emoji.addButton.getParent();
        host.tap(bar.getChildAt(bar.indexOfChild(emoji.addButton) + 1));
        MyDownEmojiActivity downloaded = host.followOver(chat, MyDownEmojiActivity.class);
        host.tap(downloaded.findViewById(R.id.downloadEmoji));
        host.back(host.followOver(downloaded, ProductListActivity.class));
        host.back(downloaded);
        host.back(chat);

        ChatSettingJobsTest.send(friend, account, "Are you there?");
        listed(main, "Are you there?");
        MessageDao messages = MessageDao.getInstance(host.app);
        assertEquals(account, messages.database.dbName);
        List<IMMessage> kept = messages.getMessages(friendAccount + "@localhost", 0, 0);
        assertEquals(2, kept.size());
        assertEquals("Are you there?", ((NormalMessage) kept.get(0).getParsedContent()).getText());
    }

    /** The chats tab, once it lists a chat showing the text in a row laid out in the window. */
    private ListView listed(SelranoMainActivity main, String text) {
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        ListView chats = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await(text + " listed in the chats tab", () -> ChatSettingJobsTest.shownRows(chats).contains(text));
        return chats;
    }

    /** Signs out from account safety; the login screen opens. */
    private LoginActivity signOut(SettingsAccountActivity account) {
        account.findViewById(R.id.logoutbtn).performClick();
        return host.follow(LoginActivity.class);
    }

    /** The user agrees to the user agreement the screen opened for a result; the system hands the result back. */
    private void agree(Activity opener) {
        MakeUserAgreementActivity agreement = host.follow(MakeUserAgreementActivity.class);
        agreement.findViewById(R.id.tv_agree).performClick();
        host.await("the agreement answered", agreement::isFinishing);
        shadowOf(opener).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
    }

    private static void setText(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The user taps the button that shows the word, laid out inside the window. */
    private void tapWord(Activity screen, int id, int word) {
        TextView button = screen.findViewById(id);
        assertEquals(screen.getString(word), button.getText().toString());
        host.tap(button);
    }

    /** A line under a field: shown, with no words on it. */
    private static boolean showsNoWords(View line) {
        return line.isShown() && !(line instanceof TextView && ((TextView) line).length() > 0);
    }

    /** The code with its last digit changed. */
    private static String wrong(String code) {
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    private void awaitToast(String text) {
        host.await("a toast saying " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the row of a list laid out in its window that shows the text. */
    private void clickRow(AbsListView list, String text) {
        host.idle();
        View row = withText(list, text);
        assertNotNull("a row showing " + text, row);
        assertTrue(row.getHeight() > 0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        host.idle();
    }

    /** Waits for a dialog showing the text (a button or a line of it) and clicks that text. */
    private void clickInDialog(String text) {
        withText(awaitText(text), text).performClick();
        host.idle();
    }

    /** Waits for a dialog showing the text; its window's view. */
    private View awaitText(String text) {
        host.await("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The one-time password: the token dialog closed and opened again shows the token's
     * minute on its bar at the timer's pace, one step each 100 ms (no timer of the closed dialog
     * runs on beside the new one).
     */
    @Test
    public void tokenBarKeepsItsPaceWhenTheDialogIsOpenedAgain() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        // the seed is kept first and its change told after, on the same thread: the bar restarts on that news
        host.await("the token's seed kept and told", () -> ActionSheetItem.getInstance(host.app).getInt("token_key", 0) > 0
                && shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> "action_token_change".equals(i.getAction())));
        main.findViewById(MainTabConfig.getTabLayoutIds()[2]).performClick();
        View entry = main.fragments[2].getView().findViewById(R.id.dynamic_token);
        host.idle();
        entry.performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        host.await("the token shown", () -> tokenShown(first).length() == 6);
        first.onBackPressed();
        host.idle();
        entry.performClick();
        Dialog token = ShadowDialog.getLatestDialog();
        host.await("the token shown again", () -> token != first && tokenShown(token).length() == 6);
        android.widget.ProgressBar bar = token.findViewById(R.id.token_bar);
        int before = bar.getProgress();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, bar.getProgress() - before);
    }

    /**
     * The phone binding screen (its manifest entry) for a number the server does not know:
     * the check's answer closes the loading dialog, the screen gets its layout and says the account
     * is wrong.
     */
    @Test
    public void phoneBindingOfANumberTheServerDoesNotKnow() {
        host.signIn("10808", "Civet10808");
        ZSFPhoneBundingActivity bind = host.start(ZSFPhoneBundingActivity.class, new Intent(host.app, ZSFPhoneBundingActivity.class)
                .putExtra("selranoNo", "11899"));
        awaitToast(bind.getString(R.string.account_err));
        assertNotNull(bind.findViewById(R.id.start_bunding_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
