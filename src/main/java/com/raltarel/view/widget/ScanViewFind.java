package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * The scanner's viewfinder (the ZXing embedded ViewfinderView) over a BarView: the framing
 * rectangle, the laser line and the possible result points.
 */
public class ScanViewFind extends ViewfinderView {

    public ScanViewFind(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraView(BarView view) {
        setCameraPreview(view);
    }
}
