// Stand-in for EmojiCompat of androidx.emoji:emoji, which no registry that this build reads
// serves. It keeps the configuration the app initialises it with; the platform's own font
// draws the emoji.
package androidx.emoji.text;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    public abstract static class Config {
    }
}
