package app.util;

/** The signed-in account under the name SelranoPhoneUtil; see SelranoUtil. */
public class SelranoPhoneUtil extends SelranoUtil {
}
