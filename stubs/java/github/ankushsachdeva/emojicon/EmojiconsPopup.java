/*
 * Stand-in for the emojicon library's emoji keyboard popup (the library is not served by any
 * registry). A PopupWindow placed over the soft keyboard, with a grid of emoji and a backspace
 * key. It watches the root view's layouts to tell when the keyboard opens or closes.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	/** The emoji on offer, as Unicode code points. */
	private static final int[] EMOJI = {
			0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
			0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C, 0x1F61D, 0x1F61B,
			0x1F642, 0x1F643, 0x1F914, 0x1F610, 0x1F611, 0x1F636, 0x1F60F, 0x1F612,
			0x1F644, 0x1F62C, 0x1F60C, 0x1F614, 0x1F62A, 0x1F634, 0x1F637, 0x1F635,
			0x1F632, 0x1F633, 0x1F622, 0x1F62D, 0x1F631, 0x1F621, 0x1F620, 0x1F608,
			0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F44B, 0x1F4AA, 0x1F525, 0x1F389,
			0x1F496, 0x1F494, 0x1F4AF, 0x2B50, 0x1F31F, 0x1F381, 0x1F3B5, 0x1F3AC };

	/** Least height, in dp, by which the visible window must shrink to count as an open keyboard. */
	private static final int MIN_KEYBOARD_DP = 100;

	private final View rootView;
	private final EmojiconGridView gridView;
	private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
	private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
	private boolean isOpened;
	/** Set by showAtBottomPending while the keyboard is closed; the popup shows once it opens. */
	private boolean pendingOpen;

	/**
	 * @param rootView the activity's root view; the popup is shown at its bottom, and its layouts
	 *                 tell the keyboard's state once setSizeForSoftKeyboard has been called
	 */
	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;

		Emojicon[] emojicons = new Emojicon[EMOJI.length];
		for (int i = 0; i < EMOJI.length; i++) {
			emojicons[i] = new Emojicon(EMOJI[i]);
		}
		gridView = new EmojiconGridView(context, emojicons);

		TextView backspace = new TextView(context);
		backspace.setText("\u232B");
		backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
		backspace.setPadding(padding, padding / 2, padding, padding / 2);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
			}
		});

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xFFF2F2F2);
		content.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backspaceParams.gravity = Gravity.END;
		content.addView(backspace, backspaceParams);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Starts watching the root view for the soft keyboard. The keyboard counts as open when the
	 * visible part of the window ends at least MIN_KEYBOARD_DP above the bottom of the root; the
	 * popup then takes the keyboard's height, so it covers the keyboard exactly, and a pending
	 * showAtBottomPending is carried out. The listener hears each change of state once.
	 */
	public void setSizeForSoftKeyboard() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				rootView.getWindowVisibleDisplayFrame(visible);
				int keyBoardHeight = rootView.getRootView().getHeight() - visible.bottom;
				float density = rootView.getResources().getDisplayMetrics().density;
				if (keyBoardHeight >= MIN_KEYBOARD_DP * density) {
					setHeight(keyBoardHeight);
					if (!isOpened) {
						isOpened = true;
						onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
					}
					if (pendingOpen) {
						pendingOpen = false;
						showAtBottom();
					}
				} else if (isOpened) {
					isOpened = false;
					onSoftKeyboardOpenCloseListener.onKeyboardClose();
				}
			}
		});
	}

	public boolean isKeyBoardOpen() {
		return isOpened;
	}

	/**
	 * Shows the popup at the bottom of the root view, over the keyboard.
	 */
	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows the popup now if the keyboard is open, or else as soon as it opens.
	 */
	public void showAtBottomPending() {
		if (isKeyBoardOpen()) {
			showAtBottom();
		} else {
			pendingOpen = true;
		}
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		gridView.onEmojiconClickedListener = listener;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		onEmojiconBackspaceClickedListener = listener;
	}

	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
		onSoftKeyboardOpenCloseListener = listener;
	}
}
