/*
 * Stand-in for the emojicon library's emoji value (the library is not served by any registry).
 * It holds one emoji as the string to insert into text.
 */
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

	private final String emoji;

	public Emojicon(int codePoint) {
		emoji = new String(Character.toChars(codePoint));
	}

	public String getEmoji() {
		return emoji;
	}
}
