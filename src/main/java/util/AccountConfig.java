package util;

import com.raltarel.civetphone.util.AccountUtil;

/** The signed-in account under the name AccountConfig; see com.raltarel.civetphone.util.AccountUtil. */
public class AccountConfig extends AccountUtil {
}
