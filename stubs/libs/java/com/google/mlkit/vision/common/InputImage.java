// Stand-in for ML Kit (com.google.mlkit, Google Maven only, native models): an image to analyse.
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final int rotationDegrees;

    private InputImage(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(rotationDegrees);
    }
}
