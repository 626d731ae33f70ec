// Stand-in for EmojiTextView of androidx.emoji:emoji, which no registry that this build reads
// serves: a TextView for text with emoji. It is the AppCompat TextView; the platform's own font
// draws the emoji (see EmojiCompat).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiTextView extends AppCompatTextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
