package github.ankushsachdeva.emojicon;

/**
 * Maps font ids to their asset paths.
 */
public class FontUtility {
	/*
	 * Returns the asset path of the font with the given id,
	 * or an empty string for an unknown id.
	 */
	public static String getApplicationFont(int value){
		String type="";
		switch (value) {
		// Id 0 and any unknown id give an empty path, which makes createFromAsset fail.
		case 0:
			break;
		case 1:
			// Ids 1 to 7 are Roboto faces and 8 to 14 Dosis faces, all under the fonts asset
			// folder.
			type="fonts/Roboto-BoldCondensed.ttf";
			break;
		case 2:
			type="fonts/Roboto-Condensed.ttf";
			break;
		case 3:
			type="fonts/Roboto-Italic.ttf";
			break;
		case 4:
			type="fonts/Roboto-Light.ttf";
			break;
		case 5:
			type="fonts/Roboto-Medium.ttf";
			break;
		case 6:
			type="fonts/Roboto-Regular.ttf";
			break;
		case 7:
			type="fonts/Roboto-Thin.ttf";
			break;
		case 8:
			type="fonts/Dosis-Bold.ttf";
			break;
		case 9:
			type="fonts/Dosis-Book.ttf";
			break;
		case 10:
			type="fonts/Dosis-ExtraBold.ttf";
			break;
		case 11:
			type="fonts/Dosis-ExtraLight.ttf";
			break;
		case 12:
			type="fonts/Dosis-Light.ttf";
			break;
		case 13:
			type="fonts/Dosis-Medium.ttf";
			break;
		case 14:
			type="fonts/Dosis-SemiBold.ttf";
			break;
		default:
			break;
		}
		return type;
	}
}
