package verify;

public class VerifyHelper {
}
