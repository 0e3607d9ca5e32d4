/*
 * Shows airport rows from a Cursor in a two-line item and groups them under A–Z letter headers. An
 * AlphabetIndexer over the namePY column maps rows to letter sections. getView shows a header only
 * on the first row of each section, and the SectionIndexer methods give the same mapping for fast
 * scrolling. Until a non-null cursor arrives, every row falls in section 0.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obdelia.aps.R;

public class AirportCursorAdapter extends SimpleCursorAdapter implements
		SectionIndexer {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private AlphabetIndexer mAlphabetIndexer;

	public AirportCursorAdapter(Context context, Cursor c) {
		super(context, R.layout.flt_airport_list_item, c, new String[] {
				"airportName", "airportCode" }, new int[] { R.id.text1,
				R.id.text2 }, 0);
		if (c != null) {
			mAlphabetIndexer = new AlphabetIndexer(c,
					c.getColumnIndex("namePY"), ALPHABET);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView header = (TextView) view.findViewById(R.id.header);
		int sectionIdx = getSectionForPosition(position);
		// A row opens its section when that section's first position is this row. If rows 0–2
		// start with B and row 3 with C, row 3 maps to section 2, whose first position is 3, so it
		// shows header C. Row 4 maps there too, but 3 ≠ 4, so its header is hidden.
		boolean isShowSection = getPositionForSection(sectionIdx) == position;
		if (isShowSection) {
			header.setVisibility(View.VISIBLE);
			header.setText((String) getSections()[sectionIdx]);
		} else {
			header.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public int getPositionForSection(int section) {
		return mAlphabetIndexer != null ? mAlphabetIndexer
				.getPositionForSection(section) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer != null ? mAlphabetIndexer
				.getSectionForPosition(position) : 0;
	}

	@Override
	public Object[] getSections() {
		Object[] sections;
		if (mAlphabetIndexer != null) {
			sections = mAlphabetIndexer.getSections();
		} else {
			sections = new String[ALPHABET.length()];
			for (int i = 0; i < ALPHABET.length(); i++) {
				sections[i] = String.valueOf(ALPHABET.charAt(i));
			}
		}
		return sections;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// The column index is read once, from the first non-null cursor, so later cursors must
		// keep namePY at that same index.
		if (mAlphabetIndexer == null) {
			mAlphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("namePY"), ALPHABET);
		}
		mAlphabetIndexer.setCursor(cursor);
	}

}
