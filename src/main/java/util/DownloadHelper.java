package util;

public class DownloadHelper {
}
