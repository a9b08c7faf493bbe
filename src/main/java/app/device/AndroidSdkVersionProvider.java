/*
 * Reports the running device's Android API level through the SdkVersionProvider interface.
 */
package app.device;

import android.os.Build;

public class AndroidSdkVersionProvider implements SdkVersionProvider {

    @Override
    public int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
