// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): which camera.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
