/*
 * Stand-in for the emojicon library's TextView (the library is not served by any registry). The
 * platform draws Unicode emoji by itself, so a plain TextView does the job.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
