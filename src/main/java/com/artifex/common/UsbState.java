/*
 * Holds a process-wide isUsb flag and a static list of UsbListener callbacks that other code can
 * register and remove.
 */
package com.artifex.common;

import java.util.ArrayList;

public class UsbState {

    public static ArrayList<UsbListener> usbListeners = new ArrayList<>();
    public static boolean isUsb = false;

    public static void addUsbListener(UsbListener listener) {
        // Duplicates are allowed; each removeListener call drops one occurrence.
        usbListeners.add(listener);
    }

    public static void removeListener(UsbListener listener) {
        if (usbListeners.contains(listener)) {
            usbListeners.remove(listener);
        }
    }

    public interface UsbListener {
        void onUsbStateChange(boolean isUsb);
    }
}
