/*
 * Shows each entry, a map with "FileName" and "FullPath", as a row with its name and a MediaStore
 * micro thumbnail. The full path is matched against the _data column of external images to get the
 * media id, and the thumbnail is then fetched by that id.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class customArrayAdapterWithThumbnail extends ArrayAdapter<HashMap<String, Object>> {
    private LayoutInflater inflater;
    private int resourceId;
    private List<HashMap<String, Object>> items;
    private ContentResolver m_cr;
    
    public customArrayAdapterWithThumbnail(Context context, int resourceId, List<HashMap<String, Object>> objects, ContentResolver arg_cr){
        super(context, resourceId, objects);
        this.resourceId = resourceId;
        this.items = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_cr = arg_cr;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(resourceId, null);
        }
        HashMap<String, Object> item = items.get(position);
        TextView fileNameText = (TextView)view.findViewById(R.id.textview_thumbnail);
        fileNameText.setText(item.get("FileName").toString());
        ImageView thumbnailImage = (ImageView)view.findViewById(R.id.imageview_thumbnail);
        // Clears the image first so a recycled row does not keep the last item's thumbnail when
        // none is found.
        thumbnailImage.setImageBitmap(null);
        String fname;
        fname = item.get("FullPath").toString();
    	Cursor c;
    	ContentResolver cr = m_cr;
    	String selection = "_data = ?";
    	String[] selectionArgs = { fname };
    	// The media query runs on every getView call, on the thread that calls it.
    	c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
    	// When no image row matches the path, the image is left empty.
    	if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            Bitmap imageBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if(imageBitmap != null) {
                thumbnailImage.setImageBitmap(imageBitmap);
            }
    	}
    	c.close();
        return view;
    }
}
