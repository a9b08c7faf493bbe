package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.LockActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.SettingsLockActivity;
import com.raltarel.civetphone.app.ui.SettingsSecretActivity;
import com.raltarel.civetphone.app.ui.UpadateLockActivity;
import com.raltarel.view.widget.LockView;
import com.raltarel.view.widget.TouchPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.model2.ConfigOptions;
import app.util.SelranoUtil;

/** The gesture lock, where set, asks for its pattern on start and opens the app when drawn right. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    /** Patterns as LockView's point indices (0-8, row by row): a Z and an L. */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8}, L = {0, 3, 6, 7, 8};

    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.close();
    }

    /** Drags a finger over the lock view's points in order, as a user draws a pattern. */
    private void draw(Activity screen, int... points) {
        LockView view = screen.findViewById(R.id.lock_view);
        host.await("the lock view to take a pattern", () -> view.enabled);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            TouchPoint p = view.points[points[i] / 3][points[i] % 3];
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p.x, p.y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        host.idle();
    }

    /**
     * Sets the lock from the main screen: more, privacy, the lock's row, its switch, then on the
     * lock-setting screen the pattern and the same again; the setting screen gets the result and
     * is returned.
     */
    private SettingsLockActivity setLock(SelranoMainActivity main, int... pattern) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.private_setting));
        SettingsSecretActivity privacy = host.follow(SettingsSecretActivity.class);
        ArrayList<View> rows = new ArrayList<>();
        privacy.getWindow().getDecorView().findViewsWithText(rows, privacy.getString(R.string.safe_lock), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        SettingsLockActivity locks = host.follow(SettingsLockActivity.class);
        Switch lockSwitch = locks.findViewById(R.id.change_lock_set);
        lockSwitch.performClick();
        UpadateLockActivity set = host.follow(UpadateLockActivity.class);
        draw(set, pattern);
        draw(set, pattern);
        shadowOf(locks).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertTrue(lockSwitch.isChecked());
        return locks;
    }

    private static String code(int... pattern) {
        StringBuilder sb = new StringBuilder();
        for (int p : pattern) {
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * With the lock set from the running app, the next start of the app signs in and asks
     * for the pattern over the main screen: a wrong pattern keeps the lock, the right one closes it onto the main screen.
     */
    @Test
    public void nextStartAsksForTheLockAndOpensTheAppWhenDrawnRight() {
        setLock(host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD), Z);
        host.restart();

        SelranoMainActivity main = host.startApp(SelranoMainActivity.class);
        LockActivity lock = host.follow(LockActivity.class);
        draw(lock, L);
        assertFalse(lock.isFinishing());

        draw(lock, Z);
        assertTrue(lock.isFinishing());
        assertEquals(5, SelranoUtil.loadUserSettings(host.app).getCapacity());
        assertNull(host.nextStarted());
        assertFalse(main.isFinishing());
        host.awaitState(3);
    }

    /** Setting the lock: too few points, then a confirmation that differs, are refused; the same pattern twice sets it. */
    @Test
    public void settingTheLockNeedsOneLongEnoughPatternTwice() {
        host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        UpadateLockActivity set = host.start(UpadateLockActivity.class, new Intent(host.app, UpadateLockActivity.class));
        TextView hint = set.findViewById(R.id.lock_hint_tv);

        draw(set, 0, 1);
        assertEquals(set.getString(R.string.check_lock_image_length), ShadowToast.getTextOfLatestToast());
        assertEquals("", set.firstPattern);

        draw(set, Z);
        assertEquals(set.getString(R.string.check_safe_lock_image), hint.getText().toString());
        draw(set, L);
        assertEquals(set.getString(R.string.check_lock_image_error), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        assertFalse(SelranoUtil.loadUserSettings(host.app).isVisible());

        draw(set, L);
        draw(set, L);
        assertTrue(set.isFinishing());
        assertEquals(1, shadowOf(set).getResultCode());
        ConfigOptions settings = SelranoUtil.loadUserSettings(host.app);
        assertTrue(settings.isVisible());
        assertEquals(code(L), settings.getTag());
        assertEquals(5, settings.getCapacity());
    }

    /**
     * With the lock set, the user opens the lock's change row and goes back without
     * drawing a pattern: the lock stays on with its pattern.
     */
    @Test
    public void leavingTheLockChangeKeepsTheLock() {
        SettingsLockActivity locks = setLock(host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD), Z);
        Switch lockSwitch = locks.findViewById(R.id.change_lock_set);
        host.tap(locks.findViewById(R.id.update_layout));
        UpadateLockActivity change = host.followOver(locks, UpadateLockActivity.class);
        host.tap(change.findViewById(R.id.title_back));
        host.returned(change);
        assertTrue("the lock switch still on", lockSwitch.isChecked());
        ConfigOptions settings = SelranoUtil.loadUserSettings(host.app);
        assertTrue("the lock still set", settings.isVisible());
        assertEquals(code(Z), settings.getTag());
    }

    /** Opening the lock's change row again and again leaves no thread running for each screen closed. */
    @Test
    public void lockChangesOpenedAgainLeaveNoThreadEach() {
        SettingsLockActivity locks = setLock(host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD), Z);
        int before = timerThreads();
        for (int i = 0; i < 3; i++) {
            host.tap(locks.findViewById(R.id.update_layout));
            UpadateLockActivity change = host.followOver(locks, UpadateLockActivity.class);
            host.tap(change.findViewById(R.id.title_back));
            host.returned(change);
        }
        assertTrue(before + " timer threads, then " + timerThreads(), timerThreads() - before < 3);
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    /** A wrong pattern stays drawn until the main thread takes the lock view's delayed reset, not cleared from the timer's thread. */
    @Test
    public void wrongPatternIsClearedOnTheMainThread() throws InterruptedException {
        setLock(host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD), Z);
        LockActivity lock = host.start(LockActivity.class, new Intent(host.app, LockActivity.class));
        LockView view = lock.findViewById(R.id.lock_view);
        draw(lock, L);
        Thread.sleep(view.resetDelay * 3);
        assertEquals(L.length, view.selected.size());
        host.await("the reset", () -> view.selected.isEmpty());
    }

    /** Each wrong pattern shows the attempts left and keeps them; the fifth clears the lock, and its prompt signs out. */
    @Test
    public void wrongPatternsCountDownThenClearTheLock() {
        setLock(host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD), Z);
        LockActivity lock = host.start(LockActivity.class, new Intent(host.app, LockActivity.class));
        TextView count = lock.findViewById(R.id.lock_count_tv);

        draw(lock, L);
        assertEquals(lock.getString(R.string.unlock_error_times, 4), count.getText().toString());
        assertEquals(4, SelranoUtil.loadUserSettings(host.app).getCapacity());
        assertFalse(lock.isFinishing());

        for (int i = 0; i < 4; i++) {
            draw(lock, L);
        }
        ConfigOptions settings = SelranoUtil.loadUserSettings(host.app);
        assertFalse(settings.isVisible());
        assertEquals("", settings.getTag());
        assertEquals(-1, settings.getCapacity());

        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(LoginActivity.class);
        assertTrue(lock.isFinishing());
        assertEquals("", SelranoUtil.loadLoginConfig(host.app, true).getPassword());
    }
}
