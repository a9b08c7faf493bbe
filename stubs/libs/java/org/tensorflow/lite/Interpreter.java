// Stand-in for TensorFlow Lite (org.tensorflow.lite, native runtime): there is no runtime here, so running a model fails.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public class Interpreter {
    public Interpreter(ByteBuffer model) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        throw new IllegalStateException("TensorFlow Lite runtime is not available");
    }
}
