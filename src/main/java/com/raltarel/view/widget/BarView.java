package com.raltarel.view.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;

import java.util.List;

import scanner.ResultCallback;

/**
 * The camera preview that decodes barcodes (the ZXing embedded BarcodeView), reporting to a
 * ResultCallback, with a camera that zooms.
 */
public class BarView extends BarcodeView {

    public BarView(Context context) {
        super(context);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initializeAttributes(AttributeSet attrs) {
        super.initializeAttributes(attrs);
    }

    public void decodeSingle(ResultCallback callback) {
        decodeSingle(forward(callback));
    }

    public void decodeContinuous(ResultCallback callback) {
        decodeContinuous(forward(callback));
    }

    private static BarcodeCallback forward(final ResultCallback callback) {
        return new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                callback.onResult(result);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                callback.onPossibleResultPoints(resultPoints);
            }
        };
    }

    @Override
    protected CameraInstance createCameraInstance() {
        ZoomCameraInstance instance = new ZoomCameraInstance(getContext());
        instance.setCameraSettings(getCameraSettings());
        return instance;
    }

    @Override
    public ZoomCameraInstance getCameraInstance() {
        return (ZoomCameraInstance) super.getCameraInstance();
    }

    /**
     * Camera that zooms: setZoom(ratio) zooms to the largest step the camera offers at or below
     * ratio times; setZoom(-1) switches between 1x and 2x.
     */
    public static class ZoomCameraInstance extends CameraInstance {
        private double zoom = 1;

        public ZoomCameraInstance(Context context) {
            super(context);
        }

        /** Starts zooming from 1x. */
        public void prepareZoom() {
            if (zoom <= 0) {
                zoom = 1;
            }
        }

        /** Returns 1 when the camera is now zoomed in, 0 when it is back at 1x. */
        public int setZoom(double ratio) {
            zoom = ratio < 0 ? (zoom > 1 ? 1 : 2) : Math.max(1, ratio);
            final int percent = (int) Math.round(zoom * 100);
            changeCameraParameters(new CameraParametersCallback() {
                @Override
                public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
                    if (parameters.isZoomSupported()) {
                        List<Integer> ratios = parameters.getZoomRatios();
                        int index = 0;
                        while (index + 1 < ratios.size() && ratios.get(index + 1) <= percent) {
                            index++;
                        }
                        parameters.setZoom(index);
                    }
                    return parameters;
                }
            });
            return zoom > 1 ? 1 : 0;
        }
    }
}
