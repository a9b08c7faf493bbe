// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): what an opened camera supports.
package com.otaliastudios.cameraview;

public class CameraOptions {
    CameraOptions() {
    }
}
