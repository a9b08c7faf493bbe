// Stand-in for ML Kit (com.google.mlkit, Google Maven only, native models): text recognizer options.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
