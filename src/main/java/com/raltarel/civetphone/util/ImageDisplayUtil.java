package com.raltarel.civetphone.util;

import app.util.ImageLoader;

/** Resource images under the name ImageDisplayUtil; see app.util.ImageLoader. */
public class ImageDisplayUtil extends ImageLoader {
}
