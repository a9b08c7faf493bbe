package com.raltarel.civetphone.app.fragment.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import app.message.AdvertisementMsg;
import cache.CacheHelper;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.civetphone.app.ui.CreateRaffleTicketActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.tencent.smtt.sdk.ValueCallback;
import app.dialog.DialogHelper;
import app.model2.FaceRecognitionInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import app.model2.ChatRecord;
import model.ConfigManager;
import parser.RaffleTicketParser;
import raffle.RaffleTicketInfo;
import service.RaffleService;
import tracking.ClickTracer;
import util.LoginConfig;
import util.NetworkUtil;
import widget.PasswordDialogView;

public class MainWebViewFragment extends MainBaseFragment {
    public String currentPageType;
    public Dialog keyboardDialog;
    public int mediaMode;
    public TextView titleText;
    public String base64Data;
    public AdvertisementMsg advBean;
    public ValueCallback<Uri> filePathCallback;
    public ImageButton backButton;
    public ValueCallback<Uri[]> filePathsCallback;
    public GoogleApiClient googleApiClient;
    public LocationCallback locationCallback;
    public View rootView;
    public ConfigManager configManager;
    public CacheHelper cacheHelper;
    public SelranoWebView webView;
    public FaceRecognitionInfo faceInfo;
    public SeekBar seekBar;
    public int loadCount = 0;
    public ChatRecord collectInfo = null;
    public String appCenterUrl2 = null;
    public ArrayList<String> pendingPicks = new ArrayList<>();
    public Map<String, String> paramMap = new HashMap<>();
    public boolean isLoadingPage = false;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean isRequestingLocation = false;
    public boolean isFirstLoad = true;
    // Result of the point balance query: ask the user to buy points or to confirm the consumption
    public Handler pointCheckHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main looper, so the dialogs below are built on the UI thread. A what
            // value other than 0 or 1 only hides the loading indicator.
            MainWebViewFragment.this.dismissLoading();
            int what = message.what;
            if (what != 0) {
                if (what == 1) {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.get_point_failed));
                }
            } else {
                MainWebViewFragment.setDialogHelper(MainWebViewFragment.this, null);
                MainWebViewFragment fragment = MainWebViewFragment.this;
                // A new helper is bound to the current activity each time, so the dialog never
                // uses a helper tied to an earlier one.
                MainWebViewFragment.setDialogHelper(fragment, new DialogHelper(fragment.getActivity()));
                int surplusPoints = message.arg1;
                // arg1 is the remaining balance and arg2 is the cost. A balance of 5 against a
                // cost of 10 offers the insufficient-points dialog. A balance equal to the cost is
                // enough and goes to the consume prompt.
                if (surplusPoints < message.arg2) {
                    String prompt = String.format(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.raffle_surplus_point_prompt), Integer.valueOf(surplusPoints));
                    MainWebViewFragment.getDialogHelper(MainWebViewFragment.this)
                            .showConfirmDialog("", prompt,
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.cancel),
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.confirm),
                            MainWebViewFragment.getInsufficientCancelListener(MainWebViewFragment.this),
                            MainWebViewFragment.getInsufficientConfirmListener(MainWebViewFragment.this));
                } else {
                    String prompt = String.format(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.raffle_point_consume_prompt), Integer.valueOf(surplusPoints),
                            Integer.valueOf(message.arg2));
                    MainWebViewFragment.getDialogHelper(MainWebViewFragment.this)
                            .showConfirmDialog("", prompt,
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.cancel),
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.confirm),
                            MainWebViewFragment.getConsumeCancelListener(MainWebViewFragment.this),
                            MainWebViewFragment.getConsumeConfirmListener(MainWebViewFragment.this));
                }
            }
        }
    };
    public DialogInterface.OnClickListener buyPointsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            Intent intent = new Intent();
            // NEW_TASK is set because the start goes through a Context, not through an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(MainWebViewFragment.getContextOf(MainWebViewFragment.this), ProductListActivity.class);
            // showType 1 is read by ProductListActivity. The value must match what that screen
            // expects.
            intent.putExtra("showType", 1);
            MainWebViewFragment.getContextOf(MainWebViewFragment.this).startActivity(intent);
        }
    };
    public DialogInterface.OnClickListener cancelBuyPointsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
        }
    };
    // Asks for the login password before the points are consumed
    public DialogInterface.OnClickListener confirmConsumeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            MainWebViewFragment.setDialogHelper(MainWebViewFragment.this, null);
            MainWebViewFragment fragment = MainWebViewFragment.this;
            MainWebViewFragment.setDialogHelper(fragment, new DialogHelper(fragment.getActivity()));
            MainWebViewFragment.setPasswordView(MainWebViewFragment.this,
                    new PasswordDialogView(MainWebViewFragment.getContextOf(MainWebViewFragment.this)));
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this)
                    .setTitle(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                    .getString(R.string.verify_identity_password));
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this).setCenterBack("havetitle");
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this).setEditText("");
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this).showEditView();
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this)
                    .setButtons(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                    .getString(R.string.cancel),
                    MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                    .getString(R.string.confirm), MainWebViewFragment.getPasswordCancelListener(MainWebViewFragment.this),
                    MainWebViewFragment.getPasswordConfirmListener(MainWebViewFragment.this));
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this)
                    .showCustomView(MainWebViewFragment.getPasswordView(MainWebViewFragment.this), true);
        }
    };
    // Checks the entered password and then requests the raffle ticket in the background
    public View.OnClickListener passwordConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ClickTracer.end sits in finally, so it also runs after the early return on a wrong
            // password.
            ClickTracer.start(view);
            try {
                // The password dialog closes before the check. After a wrong entry the user must
                // start the consume flow again.
                MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
                String editText = MainWebViewFragment.getPasswordView(MainWebViewFragment.this).getEditText();
                // The entry must exactly equal the stored login password. An empty entry fails
                // unless the stored password is empty too.
                if (!LoginConfig.getInstance(MainWebViewFragment.getContextOf(MainWebViewFragment.this))
                        .getPassword().equals(editText)) {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.error_password));
                    return;
                }
                if (NetworkUtil.isNetworkAvailable(MainWebViewFragment.getContextOf(MainWebViewFragment.this))) {
                    MainWebViewFragment fragment = MainWebViewFragment.this;
                    fragment.showProgressDialog(MainWebViewFragment.getContextOf(fragment).getResources()
                            .getString(R.string.wait));
                    // The raffle request runs on a worker thread to keep network work off the UI
                    // thread. Its result is only ever delivered through the raffle handler.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            RaffleTicketInfo ticketInfo = RaffleService
                                    .getInstance(MainWebViewFragment.getContextOf(MainWebViewFragment.this))
                                    .createRaffleTicket(new RaffleTicketParser(),
                                    MainWebViewFragment.getRaffleId(MainWebViewFragment.this),
                                    LoginConfig.getInstance(AppContext.getAppContext()).getUserName(),
                                    MainWebViewFragment.getRaffleExtra(MainWebViewFragment.this));
                            Message message = new Message();
                            // what 1 carries the ticket in obj, and what 0 means no ticket came
                            // back. raffleResultHandler relies on these values.
                            if (ticketInfo != null) {
                                message.what = 1;
                                message.obj = ticketInfo;
                            } else {
                                message.what = 0;
                            }
                            MainWebViewFragment.getRaffleHandler(MainWebViewFragment.this).sendMessage(message);
                        }
                    }.start();
                } else {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.check_connection));
                }
            } finally {
                ClickTracer.end();
            }
        }
    };
    public View.OnClickListener passwordCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.start(view);
            try {
                MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            } finally {
                ClickTracer.end();
            }
        }
    };
    public DialogInterface.OnClickListener dismissDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
        }
    };
    // Result of the raffle request: refresh the raffle mall and open the new ticket
    public Handler raffleResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            MainWebViewFragment.this.dismissLoading();
            int what = message.what;
            if (what != 0) {
                if (what == 1) {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.raffle_success));
                    // Posting to the refresh layout lets the refresh spinner and reload run on
                    // that view's message queue.
                    RaffleMallFragment.getInstance().refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            RaffleMallFragment.getInstance().refreshLayout.setRefreshing(true);
                            RaffleMallFragment.getInstance().refresh();
                        }
                    });
                    RaffleTicketInfo ticketInfo = (RaffleTicketInfo) message.obj;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(MainWebViewFragment.getContextOf(MainWebViewFragment.this), CreateRaffleTicketActivity.class);
                    intent.putExtra("RaffleTicketInfo", ticketInfo);
                    MainWebViewFragment.getContextOf(MainWebViewFragment.this).startActivity(intent);
                    // The ticket screen is started before the host activity finishes, so this
                    // fragment is gone once the ticket is shown.
                    MainWebViewFragment.this.getActivity().finish();
                }
            } else {
                // Only what 0 reports a failure. Other values only hide the loading indicator.
                ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                        .getString(R.string.raffle_failed));
            }
        }
    };
    public Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 1 carries the login token as a String in obj. The page's ensureLogin function
            // gets the user name and token, both escaped by toJsStringLiteral.
            if (message.what == 1) {
                String token = (String) message.obj;
                String userName = LoginConfig.getInstance(MainWebViewFragment.getContextOf(MainWebViewFragment.this)).getUserName();
                MainWebViewFragment.this.webView.loadUrl("javascript:ensureLogin(" + toJsStringLiteral(userName) + ","
                        + toJsStringLiteral(token) + ")");
            }
        }
    };
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            MainWebViewFragment.setSelectedYear(MainWebViewFragment.this, year);
            MainWebViewFragment.setSelectedMonth(MainWebViewFragment.this, month);
            MainWebViewFragment.setSelectedDay(MainWebViewFragment.this, dayOfMonth);
            // All three parts are stored before onDateSelected runs, so it always sees a complete
            // date.
            MainWebViewFragment.onDateSelected(MainWebViewFragment.this);
        }
    };
    public String lastUrl = "";

    private static String toJsStringLiteral(String value) {
        // A null value becomes the four-letter string 'null', not the JavaScript null value.
        String text = String.valueOf(value);
        // The length + 2 is only the starting capacity, for the two quotes. Each escaped character
        // adds six characters, and the builder grows to fit.
        StringBuilder builder = new StringBuilder(text.length() + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The c < 128 test is needed because Character.isLetterOrDigit also accepts letters
            // and digits outside ASCII. Those are escaped too.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                builder.append(c);
            } else {
                // A supplementary character arrives as two surrogate units and is written as two
                // escapes, which JavaScript joins back into one character.
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.append('\'').toString();
    }
}
