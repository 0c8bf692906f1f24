/*
 * Stand-in for the framework type com.lf.commons.net.NetworkUtils, which is not available here.
 */
package com.lf.commons.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

	/**
	 * Whether this machine is on a network: some interface other than loopback is up and has an address that
	 * answers within timeoutMillis.
	 */
	public static boolean isOnline(int timeoutMillis) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback() || ni.isVirtual())
					continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLinkLocalAddress() && a.isReachable(timeoutMillis))
						return true;
				}
			}
		} catch (Exception ex) {
			// no interface information: offline
		}
		return false;
	}
}
