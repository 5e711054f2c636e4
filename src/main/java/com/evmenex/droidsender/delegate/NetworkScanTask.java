package com.evmenex.droidsender.delegate;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * For each non-loopback IPv4 address on interfaces whose names lack rmnet or dummy, starts
 * SmbSearchTask threads over the last octet of that subnet.
 */
final class NetworkScanTask implements Runnable {
    final CifsManager owner;
    int state;
    String filterAddress;
    
    public NetworkScanTask(CifsManager owner, int state, String filterAddress) {
        this.owner = owner;
        this.state = state;
        this.filterAddress = filterAddress;
    }
	
	@Override
	public final void run() {
		boolean singleFound=false;
		try {
			boolean isLowerFinished=false;
			boolean isUpperFinished=false;
			// A null enumeration throws and is caught by the outer handler.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements())
			{
			    try {
				    NetworkInterface inf = interfaces.nextElement();
				    if(inf.getName().toLowerCase().contains("rmnet")) 
				    	continue;
				    if(inf.getName().toLowerCase().contains("dummy")) 
				    	continue;
				    for(Enumeration<InetAddress> enumIpAddr = inf.getInetAddresses(); 
			      		enumIpAddr.hasMoreElements();) {
			    	try {
				      	InetAddress myAddress=enumIpAddr.nextElement();
				      	String strAddr=myAddress.getHostAddress();
				      	boolean isIPv4 = InetAddressUtils.isIPv4Address(strAddr);
				      	// A null or empty filterAddress accepts every address; otherwise only an
				      	// exact string match passes.
				      	if (!myAddress.isLoopbackAddress() 
				      		  && isIPv4
				      		  && (this.filterAddress==null
				      		  || this.filterAddress.length()<=0
				      		  || this.filterAddress.equals(strAddr))) {
				      		 singleFound=true;
				      		 int di=0;
				      		 String prefix="";
				      		 int end=0;
				      		 int first = strAddr.lastIndexOf('.');
				      		 prefix=strAddr.substring(0, first+1);
				      		 end=Integer.parseInt(strAddr.substring(first+1));
				      		 int start=end-10;
				      		 isLowerFinished=false;
				      		 isUpperFinished=false;
				      		 // start is clamped to at least 1; at 1 the lower side is finished
				      		 // from the outset.
				      		 start = start>1 ? start : 1;
				      		 if(start<=1)
				      			 isLowerFinished=true;
				      		 
				      		 // alternate batches of 64 addresses above and below the start
				      		 while(true) {
				      			 int curstart=-1;
				      		 	 int curend=-1;
				      		 	 // Even di scans upward and odd di scans downward; di/2 grows
				      		 	 // every two steps. With start 40: di 0 gives 40 to 104, di 1
				      		 	 // gives 1 to 40 and ends the lower side, then 104 to 168, 168 to
				      		 	 // 232, and 232 to 255. End bounds are exclusive.
				      		 	 if(di%2==0 && !isUpperFinished) {
				      		 		curstart=start + 64*(di/2);
				      		 		curend=curstart + 64;
				      		 		if(curend >= 255) {
				      		 			curend = 255;
				      		 			isUpperFinished=true;
				      		 		}
				      		 	 }
				      		 	 else if(di%2==1 && !isLowerFinished) {
				      		 		curend=start - 64*(di/2);
				      		 	    curstart= curend - 64;
				      		 		if(curstart <= 1) {
				      		 			curstart = 1;
				      		 			isLowerFinished=true;
				      		 		}
				      		 	 }
				      		 	 if(this.state==CifsManager.sessionId) {
				      		 		 // Once one side is finished, its turns leave curstart at -1
				      		 		 // and start no batch.
				      		 		 if(curstart>0&&curend<=255) {
				      		 		     // The counter is raised by the batch size before the
				      		 		     // thread starts, so its decrements cannot drop it below
				      		 		     // the work still queued.
				      		 		     CifsManager.pendingCount += curend - curstart;
				      		 			 SmbSearchTask sst = new SmbSearchTask(
				      		        		this.owner, this.state, end, new String(prefix), curstart, curend, false);
				      		             Thread t = new Thread(sst);
				      		             t.start();
				      		             Global.do_sleep(200);
				      		 		 }
				      		 	 }
				      		 	 else
				      		 		 break;
				      		 	 
				      		 	 if(isUpperFinished==true && isLowerFinished==true)
				      		 		 break;
			
				      		 	 ++di;  
				      		 }
				      	}
				      }
				      catch(Exception e)
				      {}
			          catch(Throwable e)
			          {}
				   } 
			    } 
			    catch(Exception e)
			    {}
		        catch(Throwable e)
		        {}
			}
		}
		catch(Exception e)
		{}
		catch(Throwable e)
		{}
		int done=0;
		synchronized(CifsManager.handlerLock)
		{
			// When no address matched, no SmbSearchTask runs, so this task sends
			// SMB_REQUEST_REFRESH itself after the sleep.
			if(singleFound==false) {
			   if(this.owner.handler!=null) {
				    done=1;
			   }
			}
		}
		
		if(done==1) {
			Global.do_sleep(900000);
		}
		
		synchronized(CifsManager.handlerLock)
		{
			if(done==1) {
				if(this.owner.handler!=null) {
					this.owner.handler.sendEmptyMessageDelayed(
							Global.SMB_REQUEST_REFRESH,100);
				}
			}
		}
	}
}
