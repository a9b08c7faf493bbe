package cache;

public class CacheHelper {
}
