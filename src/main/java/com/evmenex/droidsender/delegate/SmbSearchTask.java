package com.evmenex.droidsender.delegate;

import android.util.Log;

import java.net.MalformedURLException;

/**
 * Probes addressPrefix plus each index from startIndex up to but not including endIndex, skipping
 * skipIndex. Stops once CifsManager.sessionId no longer equals state, unless singleHost is set.
 */
final class SmbSearchTask implements Runnable {
    final CifsManager owner;
    int state;
    int skipIndex;
    int startIndex;
    int endIndex;
    boolean singleHost;
    String addressPrefix;
    
    public SmbSearchTask(CifsManager owner
    		           , int state
    		           , int skipIndex
    		           , String addressPrefix
    		           , int startIndex
    		           , int endIndex
    		           , boolean singleHost)
    {
        this.owner = owner;
        this.state = state;
        this.skipIndex = skipIndex;
        this.addressPrefix = addressPrefix;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.singleHost = singleHost;
    }
	
	@Override
	public final void run() {
		Log.i(Global.LOGTAG,"SearchTarget["+startIndex+" - "+endIndex+"]\n");
		
		while((startIndex<endIndex) 
			&& (this.singleHost || this.state == CifsManager.sessionId)) {
			if(startIndex!=skipIndex) {
				String ip=this.addressPrefix+startIndex;
				int i=0;
				// up to two attempts per host
				for(;i<2&&(this.state==CifsManager.sessionId);i++){
					boolean reachable=false;
					boolean nocheckperm=false;
					int nb=0;
					String target="smb://"+ip+"/";
					try {
			        	String[] files = new jcifs.smb.SmbFile(target).list();
			        	if(files!=null) reachable=true;
			        	nb=files.length;
			        }
			        catch(MalformedURLException ex) {
			        }
			        catch(jcifs.smb.SmbAuthException ex) {
			        	// This exception still counts the host as reachable, with nocheckperm set
			        	// and nb left at 0.
			        	reachable=true;
			        	nocheckperm=true;
			        }
			        catch(jcifs.smb.SmbException ex) {
			        }
					catch(Exception ex) {
					}
					catch(Throwable ex) {
					}
					if(!reachable)
					{
						// After a failed attempt it waits a random 1 to 1000 before retrying.
						Global.do_sleep(this.owner.random.nextInt(1000)+1);
						continue;
					}
					String devGrp="";
					try {
						jcifs.netbios.NbtAddress[] etNets = jcifs.netbios.NbtAddress.getAllByAddress(ip);
						if(etNets!=null){
							for(int j=0;j<etNets.length;j++) {
								// devGrp stays empty when no entry matches or the lookup throws.
								if(etNets[j].getNameType()==32) {
									devGrp=etNets[j].getHostName();
									break;
								}
							}
						}
					}
					catch(Exception ex) {}
					catch(Throwable ex) {}
					this.owner.addDevice(devGrp,ip,nb,nocheckperm);
					break;
				}
				// i is 2 only when both attempts ran and failed. A session change between attempts
				// leaves the device untouched.
				if(i==2)
					this.owner.removeDevice(ip);
			}
			
			// A single-host task probes only startIndex and never touches pendingCount or sends
			// the finish messages.
			if(this.singleHost) return;
			// Balances the batch size added in NetworkScanTask, one decrement per finished
			// address.
			if(this.state == CifsManager.sessionId) CifsManager.pendingCount--;
			startIndex++;
		}
		if(this.state == CifsManager.sessionId){
			int done=0;
			synchronized(CifsManager.handlerLock)
			{
				// Only a task that sees the shared count at zero or below sends
				// SMB_REFRESH_COMPELTE. Later it sends SMB_REQUEST_REFRESH.
				if(CifsManager.pendingCount<=0) {
				   if(this.owner.handler!=null) {
					    Log.i(Global.LOGTAG,"SearchTarget[Done]\n");
					    this.owner.handler.sendEmptyMessage(Global.SMB_REFRESH_COMPELTE);
					    done=1;
				   }
				}
			}
			
			// The sleep runs outside handlerLock, so other tasks can take the lock meanwhile.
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
}
