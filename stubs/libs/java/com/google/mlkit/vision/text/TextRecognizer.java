// Stand-in for ML Kit (com.google.mlkit, Google Maven only, native models): the recognition model is not here, so every request fails with UNAVAILABLE.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.MlKitException;

public class TextRecognizer {
    TextRecognizer() {
    }

    public Task<Text> process(MlImage image) {
        return Tasks.forException(new MlKitException("Text recognition is not available on this device.",
                MlKitException.UNAVAILABLE));
    }

    public void close() {
    }
}
