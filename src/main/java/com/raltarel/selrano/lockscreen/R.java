package com.raltarel.selrano.lockscreen;

public final class R {

    private R() {
    }

}
