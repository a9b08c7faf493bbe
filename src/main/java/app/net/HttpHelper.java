package app.net;

public class HttpHelper {
}
