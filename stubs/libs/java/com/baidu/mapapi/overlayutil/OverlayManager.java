// Stand-in for the Baidu map demo's overlay helper (com.baidu.mapapi.overlayutil, not served): a group of overlays; the app never fills one, so removing it changes nothing.
package com.baidu.mapapi.overlayutil;

public abstract class OverlayManager {
    public final void removeFromMap() {
    }
}
