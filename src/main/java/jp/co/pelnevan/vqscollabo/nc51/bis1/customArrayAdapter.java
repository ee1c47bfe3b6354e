/*
 * Builds each list row from a customList item, reusing recycled rows through a ViewHolder tag that
 * caches the title TextView, then applies the item's background, padding, text size in sp, text
 * colour and title.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class customArrayAdapter extends ArrayAdapter<customList> {
	public customArrayAdapter( Context context, int textViewResourceId, List<customList> objects) {
		super(context, textViewResourceId, objects );
		this.m_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	private LayoutInflater m_layoutInflater;

	/**
	 * Inflates only when no recycled view is given; every style value is set again because a
	 * recycled row still carries the last item's settings.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final customList item = this.getItem( position );
		ViewHolder vhHolder;
		if (convertView == null) {
			convertView = m_layoutInflater.inflate(R.layout.customarrayadapter, null);
			final TextView tv = (TextView)convertView.findViewById(R.id.textviewTitle);
			vhHolder = new ViewHolder();
			vhHolder.m_tv = tv;
			convertView.setTag(vhHolder);
		} else {
			vhHolder = (ViewHolder)convertView.getTag();
		}
		vhHolder.m_tv.setBackgroundColor(item.getBackgroundColor());
		vhHolder.m_tv.setPadding(	item.getLeftPadding(),
								    item.getTopPadding(),
								    item.getRightPadding(),
								    item.getBottomPadding());
		vhHolder.m_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
		vhHolder.m_tv.setTextColor(item.getTextColor());
		vhHolder.m_tv.setText(item.getTite());
		return convertView;
	} 
}
