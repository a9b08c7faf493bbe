// Stand-in for the Luxand FaceSDK (com.luxand, native, not served): no face engine runs here, so frames hold no face and files are not written.
package com.luxand;

public class FSDK {
    public static final int FSDKE_OK = 0;
    public static final int FSDKE_FAILED = -1;
    public static final int FSDK_IMAGE_COLOR_24BIT = 1;

    public static class HImage {
    }

    public static class HTracker {
    }

    public static class FSDK_IMAGEMODE {
        public int mode;
    }

    public static int ActivateLibrary(String licenseKey) {
        return FSDKE_FAILED;
    }

    public static int Initialize() {
        return FSDKE_OK;
    }

    public static int Finalize() {
        return FSDKE_OK;
    }

    public static int CreateTracker(HTracker tracker) {
        return FSDKE_OK;
    }

    public static int FreeTracker(HTracker tracker) {
        return FSDKE_OK;
    }

    public static int LoadTrackerMemoryFromFile(HTracker tracker, String fileName) {
        return FSDKE_FAILED;
    }

    public static int SaveTrackerMemoryToFile(HTracker tracker, String fileName) {
        return FSDKE_FAILED;
    }

    public static int SetTrackerParameter(HTracker tracker, String parameterName, String parameterValue) {
        return FSDKE_OK;
    }

    public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errorPosition) {
        return FSDKE_OK;
    }

    public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine,
            FSDK_IMAGEMODE imageMode) {
        return FSDKE_OK;
    }

    public static int CreateEmptyImage(HImage image) {
        return FSDKE_OK;
    }

    public static int FreeImage(HImage image) {
        return FSDKE_OK;
    }

    public static int MirrorImage(HImage image, boolean useVerticalMirroringInsteadOfHorizontal) {
        return FSDKE_OK;
    }

    public static int RotateImage90(HImage source, int multiplier, HImage destination) {
        return FSDKE_OK;
    }

    public static int SaveImageToFile(HImage image, String fileName) {
        return FSDKE_FAILED;
    }

    public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
        faceCount[0] = 0;
        return FSDKE_OK;
    }

    public static int GetAllNames(HTracker tracker, long id, String[] names, long maxSizeInBytes) {
        names[0] = null;
        return FSDKE_FAILED;
    }

    public static int LockID(HTracker tracker, long id) {
        return FSDKE_FAILED;
    }

    public static int UnlockID(HTracker tracker, long id) {
        return FSDKE_FAILED;
    }

    public static int SetName(HTracker tracker, long id, String name) {
        return FSDKE_FAILED;
    }

    public static int PurgeID(HTracker tracker, long id) {
        return FSDKE_FAILED;
    }
}
