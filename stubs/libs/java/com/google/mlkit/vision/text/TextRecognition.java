// Stand-in for ML Kit (com.google.mlkit, Google Maven only, native models): makes text recognizers.
package com.google.mlkit.vision.text;

public class TextRecognition {
    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer();
    }
}
