package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the whiteboard's pen spinners (style, size, colour). Each row map holds the title
 * under "spintitle" and the row's "data" Object[], whose element 0 is the row's icon drawable.
 * SimpleAdapter binds the title; the icon is put left of it, in the spinner and in its list.
 */
public class mySimpleAdapter extends SimpleAdapter {

	/**
	 * This is the same list the superclass binds, so a position here always names the same row as
	 * the bound title.
	 */
	private List<? extends Map<String, ?>> m_data;

	public mySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		m_data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setIcon(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setIcon(position, super.getDropDownView(position, convertView, parent));
	}

	// the row icon, left of the title
	private View setIcon(int position, View view) {
		Object[] data = (Object[]) m_data.get(position).get("data");
		TextView tv = (TextView) view.findViewById(R.id.spintitle);
		// data[0] goes through toString and is parsed, so it may be an Integer or a numeric
		// String; any other text throws NumberFormatException. Every view is set again here, so a
		// recycled view never keeps the icon of another row.
		tv.setCompoundDrawablesWithIntrinsicBounds(Integer.valueOf(data[0].toString()), 0, 0, 0);
		return view;
	}
}
