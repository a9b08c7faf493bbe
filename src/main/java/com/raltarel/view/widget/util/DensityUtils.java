package com.raltarel.view.widget.util;

import com.raltarel.view.widget.DensityUtil;

/** dp to pixels under the name DensityUtils; see DensityUtil. */
public class DensityUtils extends DensityUtil {
}
