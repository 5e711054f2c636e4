/*
 * Service connection that only logs the connected component's package and class name; the binder
 * is ignored and disconnection does nothing.
 */
package com.evmenex.airplaydmr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evmenex.droidsender.delegate.Global;

final class ScreenServiceConnection implements ServiceConnection
{
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Any Exception thrown while logging is swallowed.
		try
		{
			Log.i(Global.LOGTAG, "Screen2 Service: " + name.getPackageName() + "/" + name.getClassName());
		}
		catch(Exception ex){}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
	}
}
