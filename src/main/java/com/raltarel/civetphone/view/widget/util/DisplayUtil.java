package com.raltarel.civetphone.view.widget.util;

import com.raltarel.view.widget.DensityUtil;

/** dp to pixels under the name DisplayUtil; see DensityUtil. */
public class DisplayUtil extends DensityUtil {
}
