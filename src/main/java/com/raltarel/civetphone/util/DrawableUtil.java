package com.raltarel.civetphone.util;

import app.util.ImageLoader;

/** Resource images under the name DrawableUtil; see app.util.ImageLoader. */
public class DrawableUtil extends ImageLoader {
}
