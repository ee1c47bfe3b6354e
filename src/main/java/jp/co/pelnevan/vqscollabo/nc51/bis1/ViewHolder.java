/*
 * Holds a single TextView reference in m_tv and has no behavior of its own.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.widget.TextView;

class ViewHolder {
	TextView m_tv;
}
