/*
 * Joins several adapters into one list, with a title row before each. Positions are flat. locate
 * walks the sections, counting each one as its rows plus one header, to turn a flat position into
 * a section and a row. getItem, getItemViewType, isEnabled and getView all go through it. View
 * types are offset per section, so recycled rows stay with the adapter that made them.
 */
package com.renvotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvotro.R;

import java.util.ArrayList;

/**
 * A list made of sections, each a header row with the section's title followed by the rows of
 * the section's own adapter. Header rows cannot be clicked.
 */
public class SectionedAdapter extends BaseAdapter {

	/**
	 * Header rows take type 0; section types are shifted to start at 1.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	private LayoutInflater inflater;
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();

	/**
	 * The list is not used; the rows come from the sections added with addSection.
	 */
	public SectionedAdapter(ArrayList<?> list, LayoutInflater inflater, Context context) {
		this.inflater = inflater;
	}

	/**
	 * Sections must be added before the adapter is given to the list view.
	 */
	public void addSection(String title, Adapter section) {
		titles.add(title);
		sections.add(section);
	}

	/**
	 * Returns { section index, row in that section } for a position; the row is -1 for the
	 * section's header.
	 */
	private int[] locate(int position) {
		// Example: sections of 2 rows and 1 row have sizes 3 and 2. Position 4 skips the first
		// section (4 - 3 = 1) and lands on row 0 of section 1, while position 3 is that section's
		// header.
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position < size)
				return new int[] { i, position - 1 };
			position -= size;
		}
		// Reached only for a position at or past getCount.
		return null;
	}

	@Override
	public int getCount() {
		// An empty section still adds its header, so the total is the sum of all rows plus one per
		// section.
		int total = 0;
		for (Adapter section : sections)
			total += section.getCount() + 1;
		return total;
	}

	/**
	 * Returns the title for a header row, else the section adapter's item (a Park, Ride or
	 * Restaurant).
	 */
	@Override
	public Object getItem(int position) {
		int[] place = locate(position);
		if (place[1] == -1)
			return titles.get(place[0]);
		return sections.get(place[0]).getItem(place[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One type for the headers, then the types of each section in turn, so rows are only recycled
	 * into rows of the same kind.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter section : sections)
			total += section.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int[] place = locate(position);
		if (place[1] == -1)
			return TYPE_SECTION_HEADER;
		// Example: if the first section has 1 view type and the second has 2, the second section's
		// rows get types 2 and 3, and getViewTypeCount returns 4.
		int type = 1;
		for (int i = 0; i < place[0]; i++)
			type += sections.get(i).getViewTypeCount();
		return type + sections.get(place[0]).getItemViewType(place[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list view ask isEnabled for each row, which is how headers are
		// kept from taking clicks.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] != -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = locate(position);
		// Section rows are handed to the section adapter with its own row index. Any convertView
		// passed here came from that adapter, because its types differ from every other section's
		// types.
		if (place[1] != -1)
			return sections.get(place[0]).getView(place[1], convertView, parent);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_header, parent, false);
		TextView title = (TextView) convertView.findViewById(R.id.list_header_title);
		title.setText(titles.get(place[0]));
		return convertView;
	}
}
