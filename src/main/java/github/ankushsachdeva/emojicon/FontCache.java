/*
 * Caches typefaces by font id, so each asset font is loaded once and then reused; FontUtility
 * turns the id into its asset path.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
	private static Hashtable<Integer, Typeface> fontCache = new Hashtable<Integer, Typeface>();

	public static Typeface get(int fontValue,Context context) {
		Typeface tf = fontCache.get(fontValue);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(),
						FontUtility.getApplicationFont(fontValue));
			} catch (Exception e) {
				// A failed load returns null without caching anything, so a later call for the
				// same id tries the asset again.
				return null;
			}
			fontCache.put(fontValue, tf);
		}
		return tf;
	}
}
