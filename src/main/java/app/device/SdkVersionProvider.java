package app.device;

/** The Android API level the app runs on. */
public interface SdkVersionProvider {
    int sdkVersion();
}
