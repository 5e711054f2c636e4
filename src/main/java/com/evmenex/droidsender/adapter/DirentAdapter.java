/*
 * Fills list rows from a list of Global.DirentObj, recycling rows through a DirentViewHolder kept
 * in the view tag. The icon is chosen in this order: a thumbnail from Global.mediaMetas for fmt 8
 * or 2, then a FileIcons drawable picked by type. For fmt 4 the row also gets detail text, and
 * album art replaces the icon when it is available. Sizes show as a raw count for fmt 32 and
 * through formatSize otherwise. The highlight is tracked by position, with -1 meaning none.
 */
package com.evmenex.droidsender.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenex.droidsender.delegate.FileIcons;
import com.evmenex.droidsender.delegate.Global;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
* This adapter populates the list of directory entries.
*/
public final class DirentAdapter extends BaseAdapter
{
	private List<Global.DirentObj> items = null;
    private Context context = null;
    /**
     * Index of the highlighted row, or -1; it is tied to a position, not an entry, so after the
     * list changes it marks whatever item now sits there.
     */
    private int clickPosition = -1;
	private int highlightColor = 0;

	public DirentAdapter(Context context, List<Global.DirentObj> items, int highlightColor)
	{
		this.context = context;
		this.items = items;
	    this.highlightColor = highlightColor;
	}

	public void clearClickPosition()
	{
		this.clickPosition = -1;
	}

	public void setClickPosition(int position)
	{
		this.clickPosition = position;
	}

	public final int getCount() 
	{
        //绑定的条目总数
		return items.size();
	}

	public final Object getItem(int position)
	{
		return items.get(position);
	}

	public final long getItemId(int position)
	{
		// The id is the position, so it does not follow an entry when the list changes.
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent) 
	{
		DirentViewHolder viewHolder;
		if (null == view)
		{
			viewHolder = new DirentViewHolder();
			view = LayoutInflater.from(context).inflate(FileIcons.gdocs_layout_h, null);
			viewHolder.icon = (ImageView)view.findViewById(FileIcons.gdocs_image);
			viewHolder.name = (TextView)view.findViewById(FileIcons.gdocs_name);
			viewHolder.size = (TextView)view.findViewById(FileIcons.gdocs_size);
			// This row layout has two views that the device row does not use: detail and date.
			viewHolder.detailView = (TextView)view.findViewById(FileIcons.gdocs_detail);
			viewHolder.date = (TextView)view.findViewById(FileIcons.gdocs_date);
			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (DirentViewHolder)view.getTag();
		}

		Global.DirentObj data = items.get(position);
        Bitmap metaicon = null;
        // For fmt 8, getFrameThumb is tried first; if it returns null, requestFrameThumb is called
        // with the whole entry and its result is used directly, so a null from both falls through
        // to the type icons.
        if(data.fmt==8)
        {
        	metaicon = Global.mediaMetas.getFrameThumb(data.pathname);
        	if(metaicon==null)
        		metaicon = Global.mediaMetas.requestFrameThumb(data);
        }
        else if(data.fmt==2)
        {
            // fmt 2 follows the same two-step lookup with the image thumbnail calls.
            metaicon = Global.mediaMetas.getImageThumb(data.pathname);
            if(metaicon==null)
        	    metaicon = Global.mediaMetas.requestImageThumb(data);
        }
        if(metaicon != null)
        {
		    viewHolder.icon.setImageBitmap(metaicon);
        }
        else if(data.type==3)
        {
        	// Type 3 builds a File from pathname for the icon lookup; all other types use the
        	// entry alone.
        	Drawable icon = FileIcons.getIconForFile(context,data,new File(data.pathname));
		    viewHolder.icon.setImageDrawable(icon);
        }
        else
        {
        	Drawable icon = FileIcons.getIconForEntry(context,data);
		    viewHolder.icon.setImageDrawable(icon);
        }

        // Date takes milliseconds since the epoch and formats them in the default locale; the text
        // is used only when modifytime is positive.
        String containedDate = new Date(data.modifytime).toLocaleString();
        if (data.fmt==32)
        {
            viewHolder.name.setText(data.filename);
            // A size of 0 still shows "(0)"; only a negative size blanks the field. For example,
            // 1500 shows as "(1500)" here but as "1.5KB" in the else branch.
            if (data.filesize >=0)
            {
                viewHolder.size.setText("(" + data.filesize + ")");
            }
            else
            {
                viewHolder.size.setText("");
            }
        }
        else
        {
            viewHolder.name.setText(data.filename);
            if (data.filesize >=0)
                viewHolder.size.setText(formatSize(data.filesize));
            else
                viewHolder.size.setText("");
        }
        // For fmt 4, getInfoText is tried and then requestInfo. Album art is only read through
        // getAlbumArt, with no request call, and it overrides the icon set above only when it
        // returns non-null.
        if(data.fmt==4)
        {
            String tag_detail = Global.mediaMetas.getInfoText(data.pathname);
            if(tag_detail==null)
            {
                tag_detail = Global.mediaMetas.requestInfo(data);
            }
            viewHolder.detailView.setText(tag_detail);
            Bitmap iconbmp = Global.mediaMetas.getAlbumArt(data.pathname);
            if(iconbmp!=null)
                viewHolder.icon.setImageBitmap(iconbmp);
        }
        else
        {
            viewHolder.detailView.setText("");
        }
        // A positive modifytime wins; otherwise a type-1 entry shows its non-empty modifytime2
        // string; any other case shows nothing.
        if (data.modifytime > 0)
        {
            viewHolder.date.setText(containedDate);
        }
        else if ((data.type==1)&&(data.modifytime2!=null) && (data.modifytime2.length()> 0))
        {
            viewHolder.date.setText(data.modifytime2);
        }
        else
        {
            viewHolder.date.setText("");
        }

        // A recycled row may still carry another row's highlight.
        view.setBackgroundColor(0);
        // Only the row whose position equals clickPosition gets the highlight colour.
        if(clickPosition >= 0 && clickPosition == position)
		{
        	view.setBackgroundColor(this.highlightColor);
		}

		return view;
	}

	/**
	 * Formats a file size in B, KB, MB or GB.
	 */
	private static String formatSize(long size)
	{
		String hrSize = null;

		DecimalFormat dec = new DecimalFormat("0.0");

		// The limits are strict, so exactly 1024 gives "1024B" and 1048576 gives "1024.0KB". The
		// "0.0" pattern keeps one decimal, e.g. 5368709120 gives "5.0GB". The products stay within
		// int range.
		if (size> 1024*1024*1024)
		{
			hrSize = dec.format(size / 1024.0f / 1024.0f / 1024.0f).concat("GB");
		}
		else if (size> 1024*1024)
		{
			hrSize = dec.format(size / 1024.0f / 1024.0f).concat("MB");
		}
		else if (size> 1024)
		{
			hrSize = dec.format(size / 1024.0f).concat("KB");
		}
		else
		{
			hrSize = Long.toString(size).concat("B");
		}

		return hrSize;
	}
	
}
