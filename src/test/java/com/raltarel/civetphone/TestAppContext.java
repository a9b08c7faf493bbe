package com.raltarel.civetphone;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.civetphone.stub.EnvironmentFile;

import java.io.IOException;

import util.StringUtil;

/**
 * The application under Robolectric (tests and the start runner): before AppContext reads its
 * settings, the environment file points the app at the stand-in web APIs (started here, in this
 * JVM) and at the chat server that stubs/servers.sh runs.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        try {
            EnvironmentFile.write(getFilesDir(), ApiServer.start(0), StringUtil::decryptBlowfish);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the environment file", e);
        }
        super.onCreate();
    }
}
