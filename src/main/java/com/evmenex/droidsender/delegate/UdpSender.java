/*
 * Sends queued text commands as UDP datagrams to the current target device's localip and RcServ
 * port, one command per pass with a 10 ms pause. The thread runs until
 * DlnaCastManager.eventThreadRunning differs from the value it saw at start.
 */
package com.evmenex.droidsender.delegate;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final class UdpSender extends Thread {
	@Override
	public final void run() {
		int token = DlnaCastManager.eventThreadRunning;
		while (token == DlnaCastManager.eventThreadRunning) {
			String cmd = null;
			synchronized (DlnaCastManager.commandLock) {
				if (DlnaCastManager.commandQueue.size() > 0) {
					cmd = DlnaCastManager.commandQueue.removeFirst();
				}
			}
			// A command taken while no target is set is dropped, and a failed send is not retried.
			if (DlnaCastManager.targetDevice != null && cmd != null
					&& cmd.length() > 0) {
				// The socket is closed whether or not the lookup and send succeed.
				try (DatagramSocket sender = new DatagramSocket(0)) {
					byte[] msgbuf = cmd.getBytes();
					DatagramPacket packet = new DatagramPacket(
							msgbuf,
							msgbuf.length,
							InetAddress
									.getByName(DlnaCastManager.targetDevice.localip),
							DlnaCastManager.targetDevice.RcServ);
					sender.send(packet);
				} catch (Exception ex) {
				} catch (Throwable ex) {
				}
			}
			Global.do_sleep(10);
		}
	}
}
