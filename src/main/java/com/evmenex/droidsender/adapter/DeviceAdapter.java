/*
 * Fills list rows from a list of Global.DeviceObj, inflating each row once and keeping its child
 * views in a DeviceViewHolder stored as the row's tag. For each row, data.type chooses the icon
 * and whether a size is shown; the name comes from hostname and the address from localip. One row
 * at a time can be highlighted, and the match is by hostname rather than by position.
 * setClickPosition sets that hostname, resetClickPosition clears it, and getView applies it to
 * each row it binds.
 */
package com.evmenex.droidsender.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenex.droidsender.delegate.FileIcons;
import com.evmenex.droidsender.delegate.Global;

import java.util.List;

public class DeviceAdapter extends BaseAdapter 
{
	/**
	 * Stored by reference, not copied, so getCount and getItem always read the caller's current
	 * list; it must not be null because getCount calls size() on it.
	 */
	private List<Global.DeviceObj> devices = null;
    private Context context = null;
    /**
     * Hostname of the highlighted device, or null for none; any row whose hostname equals it is
     * highlighted, so two devices with the same hostname would both be.
     */
    private String clickedHostname = null;
	/**
	 * Background colour for the highlighted row; other rows get 0.
	 */
	private int highlightColor = 0;
	
	public DeviceAdapter(Context context, List<Global.DeviceObj> devices, int highlightColor)
	{
		this.context = context;
		this.devices = devices;
	    this.highlightColor = highlightColor;
	}

    public void resetClickPosition()
    {
    	this.clickedHostname = null;
    }
    
    /**
     * Because the highlight is keyed by hostname, it stays with the device if the list is
     * reordered; it shows once the affected rows are bound again.
     */
    public void setClickPosition(String hostname)
    {
    	this.clickedHostname = hostname;
    }
    
	public int getCount() 
	{
        //绑定的条目总数
		return devices.size();
	}

	public Object getItem(int position) 
	{
		return devices.get(position);
	}

	public long getItemId(int position)
	{
		// The id is just the position, so ids change whenever items are inserted or removed ahead
		// of a row.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) 
	{
		DeviceViewHolder viewHolder;
		if (null == view)
		{
			viewHolder = new DeviceViewHolder();
			view = LayoutInflater.from(context).inflate(FileIcons.gdocs_layout_h, null);
			viewHolder.icon = (ImageView)view.findViewById(FileIcons.gdocs_image);
			viewHolder.name = (TextView)view.findViewById(FileIcons.gdocs_name);
			viewHolder.size = (TextView)view.findViewById(FileIcons.gdocs_size);
			viewHolder.address = (TextView)view.findViewById(FileIcons.gdocs_date);
			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (DeviceViewHolder)view.getTag();
		}

		Global.DeviceObj data = devices.get(position);
        // A recycled row may still carry another device's hidden icon or size.
        viewHolder.icon.setVisibility(View.VISIBLE);
        viewHolder.size.setText("");
        if(data.type==2)
        {
        	viewHolder.icon.setImageResource(FileIcons.iconFolder);
        }
        else if(data.type==4)
        {
    		if(data.encrypted)
    			viewHolder.icon.setImageResource(FileIcons.iconFolderLocked);
    		else
    			viewHolder.icon.setImageResource(FileIcons.iconUnknown);
    		// Only a positive totalsize is shown, as the raw number in parentheses, e.g. 2048
    		// gives "(2048)".
    		if(data.totalsize>0)
    		{
    			viewHolder.size.setText("("+Long.toString(data.totalsize)+")");
    		}
    		else
    		{
    			viewHolder.size.setText("");
    		}
        }
        else if(data.type==5)
        {
        	viewHolder.icon.setImageResource(FileIcons.iconStorageRoot);
    		if(data.totalsize>0)
    		{
    			viewHolder.size.setText("("+Long.toString(data.totalsize)+")");
    		}
    		else
    		{
    			viewHolder.size.setText("");
    		}
        }
        else if(data.type==6)
        {
			// Icon sources are tried in order: resource id, then an image file path, then raw
			// bytes. The archive icon is the fallback when none is set or decoding fails.
			if(data.iconid!=0)
			{
				viewHolder.icon.setImageResource(data.iconid);
			}
			else if(data.iconurl!=null&&data.iconurl.length()>0)
			{
				try
				{
	                // 获取资源图片
	                Bitmap b = BitmapFactory.decodeFile(data.iconurl,null);
	                // BitmapFactory returns null for data it cannot decode instead of throwing, so
	                // both the null check and the catch lead to the archive icon.
	                if (b != null)
	                	viewHolder.icon.setImageBitmap(b);
	                else
	                	viewHolder.icon.setImageResource(FileIcons.iconArchive);
				}
				catch(Exception e)
				{
		        	viewHolder.icon.setImageResource(FileIcons.iconArchive);
				}
			}
			else if(data.iconarr!=null&&data.iconarr.length>0)
			{
				try
				{
					// 获取资源图片
					Bitmap b = BitmapFactory.decodeByteArray(data.iconarr, 0, data.iconarr.length, null);
					// Same fallback as the file path branch, here for bytes decoded from iconarr.
					if (b != null)
						viewHolder.icon.setImageBitmap(b);
					else
						viewHolder.icon.setImageResource(FileIcons.iconArchive);
				}
				catch(Exception e)
				{
		        	viewHolder.icon.setImageResource(FileIcons.iconArchive);
				}
			}
			else
			{
	        	viewHolder.icon.setImageResource(FileIcons.iconArchive);
			}
        }
        else if(data.type==3)
        {
        	viewHolder.icon.setImageResource(FileIcons.iconUnknown);
        }
        else if(data.type==1)
        {
            // GONE also removes the icon's space; the VISIBLE call above restores it when this row
            // is reused for another type.
            viewHolder.icon.setVisibility(View.GONE) ;
        }
        viewHolder.name.setText(data.hostname);
        String hostaddr = data.localip;
        // For type 5, one trailing slash is dropped, e.g. "/mnt/usb/" shows as "/mnt/usb"; localip
        // must be non-null for that type because length() is called on it.
        if(data.type==5&&hostaddr.length()>0&&hostaddr.lastIndexOf('/')==hostaddr.length()-1)
        {
        	hostaddr = hostaddr.substring(0,hostaddr.lastIndexOf('/'));
        }
        viewHolder.address.setText(hostaddr);

        // Every row is reset to 0 before the hostname check, so a recycled view does not keep an
        // old highlight.
        view.setBackgroundColor(0); // default
        if(clickedHostname!=null&&clickedHostname.equals(data.hostname))
		{
        	view.setBackgroundColor(this.highlightColor);
		}

		return view;
	}
	
}
