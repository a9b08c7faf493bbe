package util;

import com.raltarel.civetphone.util.AccountUtil;

/** The signed-in account under the name UserConfig; see com.raltarel.civetphone.util.AccountUtil. */
public class UserConfig extends AccountUtil {
}
