/*
 * Presents several adapters as one ListView list, where each section takes a header row followed
 * by its adapter's rows. Every lookup walks the sections in order, subtracting each section's size
 * plus one from the position. Once the position falls inside a section, that section's adapter is
 * asked with the header row removed.
 */
package br.usp.bibliotecas_usp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each under a header row. Sections keep the order they
 * were added in; a header is not clickable.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;

	private final LayoutInflater inflater;
	private final List<String> headers = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	/**
	 * The header itself for a header row, otherwise the section adapter's item.
	 */
	@Override
	public Object getItem(int position) {
		// Example: sections of 2 and 3 items give 7 rows. Position 4 skips section 0 (4 - 3 = 1)
		// and then maps to item 0 of section 1.
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) return headers.get(i);
			if (position <= sections.get(i).getCount()) return sections.get(i).getItem(position - 1);
			position -= sections.get(i).getCount() + 1;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections) count += adapter.getCount() + 1;
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Headers share type 0, and each section's own types are shifted past those of earlier
		// sections, so recycled views never cross sections. ListView reads this count when the
		// adapter is set, so sections should be added before that.
		int count = 1;
		for (Adapter adapter : sections) count += adapter.getViewTypeCount();
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections) {
			if (position == 0) return TYPE_HEADER;
			if (position <= adapter.getCount()) return type + adapter.getItemViewType(position - 1);
			position -= adapter.getCount() + 1;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) {
				// ListView passes a recycled view only of the same view type, so a non-null
				// convertView here is a header TextView.
				TextView header = (TextView) (convertView != null ? convertView
						: inflater.inflate(R.layout.publication_head_text_item, parent, false));
				header.setText(headers.get(i));
				return header;
			}
			if (position <= sections.get(i).getCount()) return sections.get(i).getView(position - 1, convertView, parent);
			position -= sections.get(i).getCount() + 1;
		}
		// A position past the last row gives null, as getItem does.
		return null;
	}
}
