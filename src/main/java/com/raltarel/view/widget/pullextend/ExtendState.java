package com.raltarel.view.widget.pullextend;

/**
 * States of a pull-extend header: at rest, pulled until the list starts to show, pulled to the
 * list's full height, pulled beyond it, and reset after release.
 */
public enum ExtendState {
    NONE,
    RESET,
    startShowList,
    arrivedListHeight,
    beyondListHeight
}
