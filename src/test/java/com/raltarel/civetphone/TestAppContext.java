package com.raltarel.civetphone;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.civetphone.stub.EnvironmentFile;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.liulishuo.okdownload.OkDownload;
import com.tencent.smtt.sdk.TbsDownloadConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util.SelranoUtil;
import util.StringUtil;

/**
 * The application under Robolectric (tests and the start runner): before AppContext reads its
 * settings, the environment file points the app at the stand-in web APIs (started here, in this
 * JVM) and at the chat server that stubs/servers.sh runs.
 */
public class TestAppContext extends AppContext {

    /** Packages whose static fields hold the signed-in session: its connection, binder, stores and SIP engine. */
    private static final String[] SESSION_PACKAGES = {
            "app/store", "app/database", "com/raltarel/civetphone/data", "com/raltarel/civetphone/app/service/openfire", "sipcore", "r1",
            "com/raltarel/civetphone/dao"};

    @Override
    public void onCreate() {
        // Every test makes a new application in the same JVM, and OkDownload keeps the instance
        // the one before set (setSingletonInstance refuses a second one); so do Glide and its view
        // tag (setTagId refuses a new one once a request was made), and the browser kit's settings;
        // JobIntentService keeps the work enqueuer of the first application, whose JobScheduler no
        // test's host reads; LocalBroadcastManager keeps the first application's instance with the
        // receivers of every application before (each one's call signalling receiver among them).
        try {
            Field singleton = OkDownload.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Glide.tearDown();
            // the browser kit's settings singleton (field "a" in this pinned version) holds the
            // first application's preferences and the lock its worker thread may keep for ever
            Field tbsConfig = TbsDownloadConfig.class.getDeclaredField("a");
            tbsConfig.setAccessible(true);
            tbsConfig.set(null, null);
            Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            tagUsed.setAccessible(true);
            tagUsed.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // StringUtil's constants read the application context, so it is known before it is used.
        appContext = getApplicationContext();
        try {
            EnvironmentFile.write(getFilesDir(), ApiServer.start(0), StringUtil::decryptBlowfish);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the environment file", e);
        }
        clearProcessState();
        // A thread an earlier application left (the browser kit's worker) may wait for ever on
        // that application's torn-down preferences while it holds a lock this one's start needs:
        // that process has ended, so its wait ends too.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("android.app.SharedPreferencesImpl") && frame.getMethodName().equals("commit")) {
                    thread.getKey().interrupt();
                    break;
                }
            }
        }
        super.onCreate();
    }

    /**
     * Clears what a new process of the app starts without and the test before (one JVM) left: the
     * login settings SelranoUtil caches, the signed-in flag, and the static fields of the chat
     * connection's and the stores' classes (instances bound to the old application's files,
     * binder, connection and caches). Collections are emptied, other references set to null.
     */
    public static void clearProcessState() {
        SelranoUtil.loginConfig = null;
        SelranoUtil.userPrefsName = null;
        BaseActivity.HAS_LOGIN = false;
        // the lock's shown flag, which the share screen sets and only the lock screens clear
        AppContext.LOCK_SHOW = false;
        // the friend circle's shown posts, first-load and changed flags, as a new process starts them
        FriendsCircleActivity.friendInfoList = new ArrayList<>();
        FriendsCircleActivity.bFirst = true;
        FriendsCircleActivity.bChange = false;
        for (String pkg : SESSION_PACKAGES) {
            for (Class<?> cls : classesIn(pkg)) {
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) || field.getType().isPrimitive() || field.isSynthetic()) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        if (value instanceof Collection) {
                            ((Collection<?>) value).clear();
                        } else if (value instanceof Map) {
                            ((Map<?, ?>) value).clear();
                        } else if (!Modifier.isFinal(mod)) {
                            field.set(null, null);
                        }
                    } catch (ReflectiveOperationException | UnsupportedOperationException e) {
                        throw new IllegalStateException(cls.getName() + "." + field.getName(), e);
                    }
                }
            }
        }
    }

    /** The classes of the package, from every classpath folder that holds it (the app's and the tests'). */
    private static Class<?>[] classesIn(String pkg) {
        ClassLoader loader = TestAppContext.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (URL dir : Collections.list(loader.getResources(pkg))) {
                String[] names = Paths.get(dir.toURI()).toFile().list();
                for (String name : names == null ? new String[0] : names) {
                    if (name.endsWith(".class")) {
                        classes.add(Class.forName(pkg.replace('/', '.') + "." + name.substring(0, name.length() - 6), false, loader));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (classes.isEmpty()) {
            throw new IllegalStateException("no classes found in " + pkg);
        }
        return classes.toArray(new Class<?>[0]);
    }
}
