package bridge;

public class JsBridgeHelper {
}
