/*
 * Logs the package and class name of the input service once a bind to it connects. Disconnection
 * is ignored.
 */
package com.evmenex.airplaydmr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evmenex.droidsender.delegate.Global;

/**************** input service ****************************************/

final class Input2ServiceConnection implements ServiceConnection 
{
	/**
	 * Nothing is reset or released when the service goes away.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) 
	{

	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) 
	{
		try {
			Log.i(Global.LOGTAG, 
					 "Input2 Service: "+
					 name.getPackageName()+"/"+
					 name.getClassName()
				);
		}
		catch(Exception e){
		}
	}
}
