package util;

import com.raltarel.civetphone.util.AccountUtil;

/** The signed-in account under the name UserHelper; see com.raltarel.civetphone.util.AccountUtil. */
public class UserHelper extends AccountUtil {
}
