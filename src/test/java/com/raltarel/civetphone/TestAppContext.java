package com.raltarel.civetphone;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.civetphone.stub.EnvironmentFile;

import com.liulishuo.okdownload.OkDownload;

import java.io.IOException;
import java.lang.reflect.Field;

import util.StringUtil;

/**
 * The application under Robolectric (tests and the start runner): before AppContext reads its
 * settings, the environment file points the app at the stand-in web APIs (started here, in this
 * JVM) and at the chat server that stubs/servers.sh runs.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        // Every test makes a new application in the same JVM, and OkDownload keeps the instance
        // the one before set (setSingletonInstance refuses a second one).
        try {
            Field singleton = OkDownload.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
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
        super.onCreate();
    }
}
