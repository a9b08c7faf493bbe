/*
 * Runs a draggable floating log window added through WindowManager as a TYPE_PHONE window.
 * onStartCommand builds it on the first start only, with opacity from the "alpha" extra;
 * createFloatWindow registers LogReceiver, inflates the view, wires the scroll-to-end box, clear,
 * close and filter spinner, and adds the view. Each broadcast on the MY_BROADCAST action appends
 * its "log" extra to allLogs, refilters with the current filter and hands the result to
 * LogAdapter. Dragging moves the window; on release it is clamped vertically and snapToSide
 * animates it to the nearer edge with a decaying bounce. onDestroy removes the view and
 * unregisters the receiver.
 */
package com.raltarel.civetphone.app.fragment.EnvironmentTest;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.ui.adapter.LogAdapter;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracer;

public class FloatLogService extends Service {
    public WindowManager windowManager;
    public RelativeLayout floatView;

    /**
     * Opacity in tenths: the default 10 gives view alpha 1.0, 7 gives 0.7.
     */
    public int alpha;
    /**
     * Window position and raw finger position saved at ACTION_DOWN; moves and the release are
     * computed as offsets from them.
     */
    public int viewStartX;
    public int viewStartY;
    public int touchStartX;
    public int touchStartY;
    public TextView clearButton;
    public ImageView closeButton;
    public Spinner filterSpinner;
    public ListView logListView;
    public LogAdapter logAdapter;
    public CheckBox scrollToEndBox;
    public List<String> allLogs = new ArrayList<String>();
    /**
     * The list on screen; when the filter is "All" it is allLogs itself, not a copy.
     */
    public List<String> filteredLogs = new ArrayList<String>();
    /**
     * Current spinner choice, reapplied whenever a new log arrives.
     */
    public String filter = "All";
    public boolean scrollToEnd;
    public LogReceiver receiver;
    public Point screenSize = new Point();
    public List<String> filterOptions = new ArrayList<String>();

    /**
     * "All" returns allLogs itself, so later additions show through it; "Other" keeps entries
     * containing neither "SMACK" nor "okhttp"; any other option keeps entries containing it,
     * case-sensitively. With logs "SMACK x", "okhttp y" and "z", "Other" yields only "z".
     */
    public final List<String> filterLogs(String filterOption) {
        List<String> filteredLogs = new ArrayList<String>();
        if (filterOption.equals("All")) {
            return allLogs;
        } else if (filterOption.equals("Other")) {
            for (String log : allLogs) {
                if (!log.contains("SMACK") && !log.contains("okhttp")) {
                    filteredLogs.add(log);
                }
            }
            return filteredLogs;
        } else {
            for (String log : allLogs) {
                if (log.contains(filterOption)) {
                    filteredLogs.add(log);
                }
            }
            return filteredLogs;
        }
    }

    @TargetApi(13)
    public final void createFloatWindow() {
        // Same action string that LogFragment's message button broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.broadcasttest.MY_BROADCAST");
        receiver = new LogReceiver();
        registerReceiver(receiver, intentFilter);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        floatView = (RelativeLayout) inflater.inflate(R.layout.floatlog, null);
        floatView.setAlpha(alpha / 10f);
        logListView = floatView.findViewById(R.id.float_log_lv);
        scrollToEndBox = floatView.findViewById(R.id.scroll_to_end);
        scrollToEndBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                scrollToEnd = b;
            }
        });

        clearButton = floatView.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    // Clearing in place also empties the shown list when the filter is "All",
                    // since both are one object; the adapter then shows allLogs.
                    allLogs.clear();
                    logAdapter.setItems(allLogs);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        closeButton = floatView.findViewById(R.id.close_log);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    // Ending the service leads to onDestroy, which removes the window and the
                    // receiver.
                    stopSelf();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        filterSpinner = floatView.findViewById(R.id.sp_log);
        // The spinner position indexes this list, and filterLogs special-cases the exact strings
        // "All" and "Other", so order and spelling must match.
        filterOptions.add("All");
        filterOptions.add("SMACK");
        filterOptions.add("okhttp");
        filterOptions.add("Other");
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                ClickTracer.onItemSelectedStart(view, position);
                try {
                    filter = filterOptions.get(position);
                    filteredLogs = filterLogs(filter);
                    logAdapter.setItems(filteredLogs);
                    if (scrollToEnd) {
                        logListView.setSelection(filteredLogs.size() - 1);
                    }
                } finally {
                    ClickTracer.onItemSelectedEnd();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ArrayAdapter filterAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, filterOptions);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        filterSpinner.setAdapter(filterAdapter);

        // The list starts on allLogs; spinner selections switch it to filtered lists.
        logAdapter = new LogAdapter(this, allLogs);
        logListView.setAdapter(logAdapter);

        // screenSize is refreshed only in onConfigurationChanged; the drag clamp and the snap
        // animations read it.
        windowManager.getDefaultDisplay().getSize(screenSize);

        // Full width, content height; FLAG_NOT_FOCUSABLE keeps key input going to the app
        // underneath and FLAG_LAYOUT_NO_LIMITS lets the window sit partly off screen during the
        // snap bounce.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // With top-left gravity, x and y are offsets from the screen's top-left corner; the window
        // starts 100 px down.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 100;

        windowManager.addView(floatView, params);

        // Drag the window; on release keep it vertically on screen and snap it to the nearer side
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = x;
                        touchStartY = y;
                        viewStartX = params.x;
                        viewStartY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = x - touchStartX;
                        int dy = y - touchStartY;
                        // Example: window at y 100, finger down at raw y 400 and moved to 450
                        // gives dy 50 and a new y of 150.
                        int nextX = viewStartX + dx;
                        int nextY = viewStartY + dy;
                        params.x = nextX;
                        params.y = nextY;
                        windowManager.updateViewLayout(floatView, params);
                        break;
                    case MotionEvent.ACTION_UP:
                        dx = x - touchStartX;
                        // Here dy becomes the window's final top, start y plus vertical drag, not
                        // a delta. It is clamped to 0 above and, below, so window plus handle
                        // fits: on a 2000 px screen with an 80 px handle and a 600 px window, a
                        // top of 1500 becomes 1320.
                        dy = y - touchStartY  + viewStartY;
                        int floatTitleHeight = getHandleHeight();
                        if (dy < 0) dy = 0;
                        else if (dy + floatTitleHeight + floatView.getHeight() > screenSize.y) {
                            dy = screenSize.y - floatTitleHeight - floatView.getHeight();
                        }
                        // The new y takes effect through the layout updates the snap animation
                        // makes on the view's layout params.
                        params.y = dy;
                        // The side is chosen by the finger's raw x, not the window's x.
                        snapToSide(x);
                        break;
                }
                return true;
            }
        });
    }
    /**
     * Over 500 ms in 5 ms ticks, x = -dampedOscillation(step, screen width - currentX), so it
     * starts that far off the left edge and swings toward 0. On a 1080 px screen released at 300,
     * the first tick puts x near -780; onFinish sets exactly 0.
     */
    public final void slideOutLeft(int currentX) {
        final int dx = screenSize.x - currentX;
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatView.getLayoutParams();

            @Override
            public void onTick(long t) {
                // millisUntilFinished counts down from 500, so step rises from 0 to about 100.
                long step = (500 - t) / 5;
                mParams.x = 0 - (int) dampedOscillation(step, dx);
                windowManager.updateViewLayout(floatView, mParams);
            }

            @Override
            public void onFinish() {
                mParams.x = 0;
                windowManager.updateViewLayout(floatView, mParams);
            }
        }.start();
    }

    /**
     * x starts near screen width + currentX - view width, off the right side, and settles at
     * screen width - view width, which onFinish sets exactly so the right edges line up.
     */
    public final void slideOutRight(final int currentX) {
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatView.getLayoutParams();

            @Override
            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = screenSize.x + (int) dampedOscillation(step, currentX) - floatView.getWidth();
                windowManager.updateViewLayout(floatView, mParams);
            }

            @Override
            public void onFinish() {
                mParams.x = screenSize.x - floatView.getWidth();
                windowManager.updateViewLayout(floatView, mParams);
            }
        }.start();
    }

    /**
     * The middle counts as left: on a 1080 px screen, 540 snaps left and 541 right.
     */
    public final void snapToSide(int currentX) {

        if (currentX <= screenSize.x / 2) {
            slideOutLeft(currentX);
        } else {
            slideOutRight(currentX);
        }

    }

    @TargetApi(13)

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // windowManager is set only in createFloatWindow, so nothing runs before the window
        // exists.
        if (windowManager == null) return;

        windowManager.getDefaultDisplay().getSize(screenSize);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {


            // snapToSide(screenSize.x) always takes the right side, since full width exceeds half;
            // a window left past the narrower portrait width is brought back to the right edge.
            if (params.x > screenSize.x) {
                snapToSide(screenSize.x);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {


            // The shorter landscape height may leave the window below the screen, so it is raised
            // until window plus handle fits.
            if (params.y + (floatView.getHeight() + getHandleHeight()) > screenSize.y) {
                params.y = screenSize.y - (floatView.getHeight() + getHandleHeight());
                windowManager.updateViewLayout(floatView, params);
            }
            // Any x other than the left edge and still on screen is re-snapped to the right edge
            // of the wider screen.
            if (params.x != 0 && params.x < screenSize.x) {
                snapToSide(screenSize.x);
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both stay null when createFloatWindow never ran.
        if (floatView != null) windowManager.removeView(floatView);
        if (receiver != null) unregisterReceiver(receiver);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra both give full opacity 10.
        alpha = intent != null ? intent.getIntExtra("alpha", 10) : 10;
        // Only the first start builds the floating window
        switch (startId) {
            case 1:
                createFloatWindow();
                break;


            // Later starts return START_NOT_STICKY; the alpha read above is stored, but the
            // existing view's opacity is not changed.
            default:
                return START_NOT_STICKY;

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registered without a handler, so it runs on the main thread and can update the adapter and
     * list directly.
     */
    public class LogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String log = intent.getStringExtra("log");
            if (log != null) {
                allLogs.add(log);
                filteredLogs = filterLogs(filter);
                logAdapter.setItems(filteredLogs);
                if (scrollToEnd) {
                    logListView.setSelection(filteredLogs.size() - 1);
                }
            }
        }
    }

    // Decaying cosine used for the bounce while the window snaps to a side
    public final double dampedOscillation(long t, long d) {
        // Over the 0..100 steps of a snap, decay 0.055 leaves about 0.4% of d at step 100, since
        // exp(-5.5) is about 0.004, and frequency 0.08 rad per step gives one full swing about
        // every 78 steps, roughly 390 ms.
        double decay = 0.055;
        double frequency = 0.08;
        return d * Math.exp(-decay * t) * Math.cos(frequency * t);
    }




    // 25dp in pixels, reserved above the window
    public final int getHandleHeight() {
        // Rounded up: at density 2.75 this is ceil(68.75) = 69 px.
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }
}
