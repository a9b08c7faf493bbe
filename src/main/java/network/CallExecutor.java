package network;

public class CallExecutor {
}
