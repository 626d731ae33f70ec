// Stand-in for EmojiEditText of androidx.emoji:emoji, which no registry that this build reads
// serves: an EditText for text with emoji. It is the AppCompat EditText; the platform's own font
// draws the emoji (see EmojiCompat).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiEditText extends AppCompatEditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
