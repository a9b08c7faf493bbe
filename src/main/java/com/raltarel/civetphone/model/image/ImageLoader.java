package com.raltarel.civetphone.model.image;

/** The image loader under the name that some screens write out in full; see app.util.ImageLoader. */
public class ImageLoader extends app.util.ImageLoader {
}
