// Stand-in for androidx.emoji (Google Maven only, not served): the bundled emoji font is not here, so text passes unchanged and the system font draws emoji.
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    public abstract static class Config {
    }

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat();
                }
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    public CharSequence process(CharSequence text) {
        return text;
    }
}
