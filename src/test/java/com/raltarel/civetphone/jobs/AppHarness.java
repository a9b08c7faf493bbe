package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;

import app.download.RestClient;
import app.store.VCardDao;
import app.util.SelranoUtil;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.TestAppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.SplashActivity;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import util.PermissionUtil;

/**
 * The Android host for the job tests. Under Robolectric nothing runs a screen or service the app
 * starts, and JobScheduler runs no work. This class does that, the way the system would: it
 * launches the screens the app starts and the services it starts or binds (OpenService, with the
 * binder NotifyService binds to), and runs NotifyService's queued work. It also grants the
 * permissions the splash asks for, signs in through the login screen, and tears everything down
 * like the end of the app's process. One harness serves one test.
 */
public final class AppHarness {

    /** Account and password of the test accounts (stubs/server/accounts.txt). */
    public static final String ALICE = "10001", ALICE_PASSWORD = "Civet10001";
    public static final String BOB = "10002", BOB_PASSWORD = "Civet10002";
    public static final String CAROL = "10003", CAROL_PASSWORD = "Civet10003";

    /** How long a wait holds: CI's machine runs the suite several times slower than a workstation. */
    static final long TIMEOUT_MS = 180000;

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** Screens another screen of the app covers: paused and stopped until they come back. */
    private final List<ActivityController<?>> covered = new ArrayList<>();
    /** The starts of the app's other services, which a test runs where its job needs them. */
    public final List<Intent> otherServices = new ArrayList<>();
    private ServiceController<OpenService> openService;
    private ServiceController<NotifyService> notifyService;
    private int startId;
    private long lastIdle = System.currentTimeMillis();

    /** The chat connections the app opened (Smack reports each new one): they close with its process. */
    private final List<Connection> chats = new CopyOnWriteArrayList<>();
    private final ConnectionCreationListener opened = chat -> {
        if (Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(f -> appCode(f.getClassName()))) {
            chats.add(chat); // not a test's own client
        }
    };

    {
        WorkQueue.work.clear(); // what an earlier test's app queued went with it
        Connection.addConnectionCreationListener(opened);
        // a new process's AsyncTasks queue behind none of an earlier test's app (its sign-in task runs there)
        try {
            Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
            serial.setAccessible(true);
            AsyncTask.class.getMethod("setDefaultExecutor", Executor.class).invoke(null, serial.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Grants the permissions the splash asks for (a user who said yes before). */
    public AppHarness grantPermissions() {
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        return this;
    }

    /** Launches the splash as the launcher does; its timer runs out. */
    public SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        SplashActivity splash = start(SplashActivity.class, intent);
        advance(Duration.ofMillis(3010));
        return splash;
    }

    /**
     * Starts the app (permissions granted) and follows it to the screen it opens after the splash.
     * When the splash's timer runs out it queues NotifyService's work and starts its next screen.
     * On a device both listen (NotifyService bound to OpenService, the screen's receivers
     * registered) long before the chat connection's account check is answered over the network;
     * the stand-in answers at once, so the work runs and the screen is created before OpenService
     * gets the start the work asked for.
     */
    public <T extends Activity> T startApp(Class<T> next) {
        grantPermissions();
        // threads an earlier test's app left running (its chat connection's reconnect) may have
        // read that app's login settings into the shared cache again: the new process has none
        SelranoUtil.loginConfig = null;
        start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3010));
        runNotifyWork();
        Intent started = nextScreen();
        if (started == null) {
            return follow(next);
        }
        assertEquals("screen started", next.getName(), started.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(next, started);
        screens.add(screen);
        screen.create();
        serveServices();
        screen.start().postCreate(null).resume().visible().topActivityResumed(true);
        idle();
        return screen.get();
    }

    /** Signs in from the login screen the way a user does, and follows the app to its main screen. */
    public SelranoMainActivity signIn(String account, String password) {
        LoginActivity login = startApp(LoginActivity.class);
        type(login, account, password);
        login.findViewById(R.id.login_button).performClick();
        SelranoMainActivity main = follow(SelranoMainActivity.class);
        awaitSignedIn(account);
        return main;
    }

    /** Types account and password into the login screen. */
    /**
     * Signs in, then starts the app again once the user's card is stored: the sign-in (LoginTask)
     * fetches the card while the main screen opens, and the apps tab asks for its modules once, when
     * made, only with the card stored (else it shows its Load again button).
     */
    public SelranoMainActivity signInAndStartAgain(String account, String password) {
        signIn(account, password);
        await("the user's card stored", () -> VCardDao.getInstance(app).queryVCardInfo(account + "@localhost") != null);
        restart();
        SelranoMainActivity main = startApp(SelranoMainActivity.class);
        awaitSignedIn(account);
        return main;
    }

    public static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.ui_username_input)).setText(account);
        ((EditText) login.findViewById(R.id.ui_password_input)).setText(password);
    }

    /** Waits until the app starts a screen, checks that it is the one expected and launches it. */
    public <T extends Activity> T follow(Class<T> expected) {
        Intent[] next = new Intent[1];
        await("a screen to start", () -> (next[0] = nextScreen()) != null);
        assertEquals("screen started", expected.getName(), next[0].getComponent().getClassName());
        return start(expected, next[0]);
    }

    /**
     * Confirms a contact picker that makes a room and opens its chat. The picker makes the room only
     * over a signed-in chat connection: while the app's connection reconnects (a ping at sign-in may
     * start one) it says so and stays open, and the user confirms again.
     */
    public ChatActivity confirmRoom(Activity picker) {
        String notSent = picker.getString(R.string.io_exception);
        ShadowToast.reset();
        picker.findViewById(R.id.submit_choose).performClick();
        Intent[] next = new Intent[1];
        await("the room made", () -> {
            if (notSent.equals(ShadowToast.getTextOfLatestToast()) && !picker.isFinishing()) {
                ShadowToast.reset();
                picker.findViewById(R.id.submit_choose).performClick();
            }
            return (next[0] = nextStarted()) != null;
        });
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        return start(ChatActivity.class, next[0]);
    }

    /** The next screen the app started, or null: it is not launched. */
    public Intent nextStarted() {
        idle();
        return nextScreen();
    }

    /** The next screen of the app started (the system's permission screen is not one). */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** The user opens a screen from this one: the system pauses and stops this one, then the app's next screen starts. */
    public <T extends Activity> T followOver(Activity from, Class<T> expected) {
        ActivityController<?> below = controller(from);
        below.pause().stop();
        covered.add(below);
        return follow(expected);
    }

    /**
     * The user taps the view: only what is laid out inside the window can be tapped (shown, width
     * and height above 0, some of it within the window); anything else fails the test. Where a
     * scrolling view holds it, the user first scrolls it into view.
     */
    public void tap(android.view.View view) {
        idle();
        android.graphics.Rect inWindow = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
        view.requestRectangleOnScreen(inWindow, true);
        idle();
        assertTrue("laid out inside the window: " + view,
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(inWindow));
        view.performClick();
    }

    /** The user presses back on the screen: where it finishes, the system ends it and the screen under it comes back. */
    public void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        ActivityController<?> top = controller(screen);
        if (screen.isFinishing() && !screen.isDestroyed()) {
            top.pause().stop().destroy();
            for (int i = screens.indexOf(top) - 1; i >= 0; i--) {
                ActivityController<?> under = screens.get(i);
                if (!under.get().isFinishing()) {
                    if (covered.remove(under)) {
                        under.restart().resume();
                    }
                    break;
                }
            }
        }
        idle();
    }

    /**
     * The screen has finished with the result it set: the system hands the result to the screen
     * that started it and ends the finished one. A covered screen comes back as Android brings it:
     * restarted and started (onRestart, onStart), then handed the result, then resumed.
     */
    public void returned(Activity screen) {
        idle();
        ActivityController<?> top = controller(screen);
        top.pause();
        for (int i = screens.indexOf(top) - 1; i >= 0; i--) {
            ActivityController<?> under = screens.get(i);
            if (!under.get().isFinishing()) {
                if (covered.contains(under)) {
                    under.restart();
                }
                shadowOf(under.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                if (covered.remove(under)) {
                    under.resume();
                }
                break;
            }
        }
        top.stop().destroy();
        idle();
    }

    private ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                return c;
            }
        }
        throw new IllegalArgumentException("not a screen of this run: " + screen);
    }

    /**
     * The user leaves the app (Home) as the system reports it: the app's task still has the
     * screen on top, its process is no longer in the foreground.
     */
    public void toBackground(Activity top) {
        ActivityManager system = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top.getComponentName();
        shadowOf(system).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(system).setProcesses(Collections.singletonList(process));
    }

    /** A picture or video the run puts on the device: a file the media store lists for the app's pickers. */
    public void addMedia(File file, boolean video) {
        mediaStore();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/png");
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    /** The device's media store (DeviceMediaStore), set up on first use. */
    public void mediaStore() {
        if (!(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")) instanceof DeviceMediaStore)) {
            Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        }
    }

    /** Waits until the chat connection reaches the state (XmppConnection.getState: 3 signed in, 4 signed out). */
    public void awaitState(int state) {
        await("connection state " + state, () -> OpenService.connection != null && OpenService.connection.getState() == state);
    }

    /**
     * Waits until the chat connection is signed in as the account and the app's sign-in task has
     * ended (LoginTask sets "xmppConn" in the account's settings at its end; at its start it sets
     * it in those of the account read before): the state an earlier sign-in left, or a
     * reconnect's sign-in that the task then closes, is not it.
     */
    public void awaitSignedIn(String account) {
        await("signed in as " + account, () -> {
            Connection chat = XmppConnection.connection;
            String user = chat == null ? null : chat.getUser();
            return user != null && account.equals(user.split("@")[0]) && OpenService.connection != null
                    && OpenService.connection.getState() == 3
                    && app.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).getBoolean("xmppConn", false);
        });
    }

    /** Runs what the main thread and the host have to do until done holds, or fails after the timeout. */
    public void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits as {@link #await} does while the window draws the view whenever it was invalidated
     * (Robolectric draws no window, so a view's onDraw never runs by itself).
     */
    public void awaitDrawing(String what, android.view.View view, BooleanSupplier done) {
        android.graphics.Canvas window = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        await(what, () -> {
            if (view.isDirty()) {
                view.draw(window);
            }
            return done.getAsBoolean();
        });
    }

    /** The account's other phone sets its head picture: the app's avatar upload, as UploadUtil sends it. */
    public static void headPictureFromOtherPhone(String account, File picture) throws IOException {
        RestClient.uploadFileParam("account/uploadAccountImg/", picture, "filebody1", Arrays.asList(
                new RestClient.FormParam("civetno", account), new RestClient.FormParam("filetype", "bgimg")), null);
    }

    /** Whether the view is a picture laid out in the window, drawn from an image of its own, not the placeholder. */
    public static boolean showsPicture(android.view.View view, int placeholder) {
        return view instanceof android.widget.ImageView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() != placeholder;
    }

    /**
     * Asserts that all of a zoomable view's picture is drawn inside the view, the view inside the
     * page that holds it (or the window itself) and the page inside the window.
     */
    public static void assertPictureWhole(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView picture, android.view.View page) {
        android.graphics.PointF top = picture.sourceToViewCoord(0, 0);
        android.graphics.PointF bottom = picture.sourceToViewCoord(picture.getSWidth(), picture.getSHeight());
        int[] at = new int[2], pageAt = new int[2];
        picture.getLocationInWindow(at);
        page.getLocationInWindow(pageAt);
        android.view.View window = page.getRootView();
        assertTrue("all of the picture on screen, inside its page: drawn " + top + "-" + bottom + " in a view " + picture.getWidth()
                        + "x" + picture.getHeight() + " at " + at[0] + "," + at[1] + " of a page " + page.getWidth() + "x" + page.getHeight()
                        + " at " + pageAt[0] + "," + pageAt[1] + " in a window " + window.getWidth() + "x" + window.getHeight(),
                top.x >= 0 && top.y >= 0 && bottom.x <= picture.getWidth() && bottom.y <= picture.getHeight()
                        && at[0] >= pageAt[0] && at[1] >= pageAt[1] && at[0] + picture.getWidth() <= pageAt[0] + page.getWidth()
                        && at[1] + picture.getHeight() <= pageAt[1] + page.getHeight()
                        && pageAt[0] >= 0 && pageAt[1] >= 0 && pageAt[0] + page.getWidth() <= window.getWidth()
                        && pageAt[1] + page.getHeight() <= window.getHeight());
    }

    /** Runs the main thread's due work, its clock kept in step with the real one, then the host's. */
    public void idle() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastIdle)));
        lastIdle = now;
        serveServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system reports the screen as the top of the app's task (ActivityManager.getRunningTasks), as while it is in front. */
    public void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** The system gives the shown screen's window the focus, as it does once the window is drawn. */
    public void focus(Activity screen) {
        controller(screen).windowFocusChanged(true);
        idle();
    }

    /** The system hands the screen a new intent (a single-top screen in front: a tag it asked for). */
    public void newIntent(Activity screen, Intent intent) {
        controller(screen).newIntent(intent);
        idle();
    }

    /** The window gives the surface view its surface (Robolectric's makes none): its holder's callbacks hear of it. */
    public void surfaceReady(android.view.SurfaceView view) {
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        idle();
    }

    /** The window gives the texture view its surface (Robolectric's draws none): its listener hears of it. */
    public void textureReady(android.view.TextureView view) {
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        idle();
    }

    /** Moves the main thread's clock on (a timer of the app runs out). */
    public void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        idle();
    }

    /** Launches a screen with the intent, as the system does. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        screens.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /**
     * What the system does for the services: OpenService is created when first started or bound
     * (its binder answers NotifyService's bindService), and gets each start; NotifyService's queued
     * work runs (JobIntentService goes through JobScheduler).
     */
    private void serveServices() {
        if (openService == null) {
            openService = Robolectric.buildService(OpenService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenService.class),
                    openService.get().onBind(new Intent()));
        }
        runNotifyWork();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            List<Intent> work = WorkQueue.work.remove(job.getId());
            if (work != null) {
                jobs.cancel(job.getId());
                runWork(job.getService().getClassName(), work);
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(OpenService.class.getName())) {
                openService.withIntent(started).startCommand(0, ++startId);
            } else if (started.getComponent() != null && CALL_SERVICES.contains(started.getComponent().getClassName())) {
                callService(started.getComponent().getClassName()).withIntent(started).startCommand(0, ++startId);
            } else {
                otherServices.add(started);
            }
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> service = stopped.getComponent() == null ? null : callServices.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /**
     * NotifyService's queued work runs (JobIntentService goes through JobScheduler); the
     * connection it binds comes back, so its listener is added, before OpenService gets a start.
     */
    private void runNotifyWork() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(NotifyService.class.getName())) {
                jobs.cancel(job.getId());
                if (notifyService == null) {
                    notifyService = Robolectric.buildService(NotifyService.class).create();
                }
                notifyService.get().onHandleWork(new Intent(app, NotifyService.class));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The call services the app starts (the SIP engine's, the call's floating window, the sign-in one that starts them). */
    private static final List<String> CALL_SERVICES = java.util.Arrays.asList(
            "com.raltarel.civetphone.app.service.TokenService", "com.raltarel.civetphone.app.service.LinphoneService",
            "com.raltarel.civetphone.app.service.SipFloatService");
    private final Map<String, ServiceController<? extends android.app.Service>> callServices = new LinkedHashMap<>();

    /** The running call service of that class, created by the system when first started. */
    private ServiceController<? extends android.app.Service> callService(String name) {
        return callServices.computeIfAbsent(name, n -> {
            try {
                return Robolectric.buildService(Class.forName(n).asSubclass(android.app.Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The system hands the result the finished screen set to the screen that started it for one. */
    public void returnResult(Activity caller, Activity finished) {
        assertTrue("finished", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** A JobIntentService of the app handles its queued work, as the system runs it, then goes. */
    private void runWork(String service, List<Intent> work) {
        try {
            Class<? extends android.app.Service> cls = Class.forName(service).asSubclass(android.app.Service.class);
            ServiceController<? extends android.app.Service> controller = Robolectric.buildService(cls).create();
            Method handle = cls.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            for (Intent intent : work) {
                handle.invoke(controller.get(), intent);
            }
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The system's job scheduler keeping the work a JobIntentService is given (Robolectric's
     * drops it): in a test that registers it (@Config(shadows = AppHarness.WorkQueue.class)) the
     * harness runs that work through the service.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Map<Integer, List<Intent>> work = new LinkedHashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.computeIfAbsent(job.getId(), id -> new ArrayList<>()).add(item.getIntent());
            return schedule(job);
        }
    }

    /** The app's process ends and the app is started again: only what it saved stays. */
    public void restart() {
        close();
        screens.clear();
        covered.clear();
        openService = null;
        notifyService = null;
        callServices.clear();
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            // what the old process asked for goes with it
        }
        app.getSystemService(JobScheduler.class).cancelAll();
        WorkQueue.work.clear();
        TestAppContext.clearProcessState();
        Connection.addConnectionCreationListener(opened);
    }

    /** Ends the app as its process ends: screens and services go, the chat connection closes. */
    public void close() {
        // Smack's own reconnect of the app's connections ends with the process too: after a stream
        // error their disconnect does not stop it, and a socket it opened once the app had ended
        // stayed unauthenticated until the server dropped it (c2s_timeout, 300 s), when the ended
        // app's listener closed XmppConnection's static connection: the connection of a later test
        try {
            Method settings = Connection.class.getDeclaredMethod("getConfiguration");
            settings.setAccessible(true);
            for (Connection each : chats) {
                ((ConnectionConfiguration) settings.invoke(each)).setReconnectionAllowed(false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // the system destroyed the screens that finished; the others go as the process ends
        for (boolean finished : new boolean[] {true, false}) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<?> screen = screens.get(i);
                if (!screen.get().isDestroyed() && screen.get().isFinishing() == finished) {
                    (covered.contains(screen) ? screen : screen.pause().stop()).destroy();
                }
            }
        }
        // the connection's work stops (logins, pings, reconnects, sends), the app's other threads
        // end with the process, then its socket closes
        XmppConnection chat = OpenService.connection;
        if (chat != null) {
            for (ExecutorService work : new ExecutorService[] {chat.taskExecutor, chat.sendExecutor, chat.uploadExecutor}) {
                if (work != null) {
                    work.shutdownNow();
                }
            }
        }
        endAppThreads();
        Connection.removeConnectionCreationListener(opened);
        for (Connection each : chats) {
            each.disconnect();
        }
        chats.clear();
        if (XmppConnection.connection != null) {
            XmppConnection.connection.disconnect();
            XmppConnection.connection = null;
        }
        if (notifyService != null) {
            notifyService.destroy();
        }
        for (ServiceController<?> service : callServices.values()) {
            service.destroy();
        }
        if (openService != null) {
            openService.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a class is the project's own (src/main/java, stubs/libs/java): code the app's threads run. */
    private static final Map<String, Boolean> APP_CODE = new ConcurrentHashMap<>();

    private static boolean appCode(String className) {
        return APP_CODE.computeIfAbsent(className.replaceAll("\\$.*", "").replace('.', '/') + ".java",
                file -> new File("src/main/java", file).exists() || new File("stubs/libs/java", file).exists());
    }

    /**
     * Ends every other thread that runs the app's code (its AsyncTasks, executors, connection
     * listeners, loops), as the end of the app's process does: left running, an earlier test's
     * thread (a login or reconnect of its XmppConnection) acts on the next app's chat connection,
     * which the class keeps in a static field, and on the login settings SelranoUtil caches. Each
     * is interrupted until it leaves the app's code; a loop of its own that waits between rounds
     * (and takes no interrupt) ends where it waits. The framework's shared AsyncTask pools are
     * only interrupted.
     */
    @SuppressWarnings({"deprecation", "removal"})
    private static void endAppThreads() {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            boolean running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                StackTraceElement[] stack = t.getStackTrace();
                if (t == Thread.currentThread() || Arrays.stream(stack).noneMatch(f -> appCode(f.getClassName()))) {
                    continue;
                }
                running = true;
                if (stack[0].getClassName().equals(Thread.class.getName()) && stack[0].getMethodName().equals("sleep")
                        && !t.getName().contains("AsyncTask #")) {
                    try {
                        t.stop();
                    } catch (UnsupportedOperationException e) {
                        t.interrupt();
                    }
                } else {
                    t.interrupt();
                }
            }
            if (!running) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
