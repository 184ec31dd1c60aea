/*
 * Stand-in for the emojicon library's emoji grid (the library is not served by any registry). A
 * GridView showing one emoji per cell; tapping a cell hands that emoji to the listener.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	/** Width of a cell, in dp. */
	private static final int CELL_DP = 48;

	/** Gets the tapped emoji; set by EmojiconsPopup. */
	OnEmojiconClickedListener onEmojiconClickedListener;

	public EmojiconGridView(Context context, final Emojicon[] emojicons) {
		super(context);
		final int cellSize = Math.round(CELL_DP * getResources().getDisplayMetrics().density);
		setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) convertView;
				if (cell == null) {
					cell = new TextView(getContext());
					cell.setGravity(Gravity.CENTER);
					cell.setMinHeight(cellSize);
					cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				}
				cell.setText(getItem(position).getEmoji());
				return cell;
			}
		});
		setNumColumns(AUTO_FIT);
		setColumnWidth(cellSize);
		setStretchMode(STRETCH_COLUMN_WIDTH);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEmojiconClickedListener.onEmojiconClicked(emojicons[position]);
			}
		});
	}
}
