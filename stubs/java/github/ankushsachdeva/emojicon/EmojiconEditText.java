/*
 * Stand-in for the emojicon library's EditText (the library is not served by any registry). The
 * platform draws and deletes Unicode emoji by itself, so a plain EditText does the job.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
