// Stand-in for BundledEmojiCompatConfig of androidx.emoji:emoji-bundled, which no registry that
// this build reads serves: the configuration for the emoji font bundled with the app.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
    }
}
