package com.lf.battman.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbPipe;

/**
 * Helpers for talking to a USB device through javax.usb: interfaces and endpoints, packets and
 * one request/response exchange.
 */
public final class DeviceUsbUtils {

	private DeviceUsbUtils() {
	}

	/**
	 * Interfaces of the given configuration, or of the active one when null; empty when the
	 * device has no active configuration.
	 */
	public static List<UsbInterface> getInterfaces(UsbDevice device, UsbConfiguration configuration) {
		List<UsbInterface> result = new ArrayList<>();
		UsbConfiguration config = configuration != null ? configuration : device.getActiveUsbConfiguration();
		if (config != null)
			for (Object iface : config.getUsbInterfaces())
				result.add((UsbInterface) iface);
		return result;
	}

	/**
	 * Endpoints with that address over all interfaces of the configuration (null: the active one).
	 */
	public static List<UsbEndpoint> getDeviceEndpoints(UsbDevice device, UsbConfiguration configuration, byte address) {
		List<UsbEndpoint> result = new ArrayList<>();
		for (UsbInterface iface : getInterfaces(device, configuration))
			result.addAll(getEndpoints(iface, address));
		return result;
	}

	public static List<UsbEndpoint> getEndpoints(UsbInterface iface, byte address) {
		List<UsbEndpoint> result = new ArrayList<>();
		// The address includes the direction bit, so IN and OUT endpoints with the same number do
		// not match each other.
		for (Object endpoint : iface.getUsbEndpoints())
			if (((UsbEndpoint) endpoint).getUsbEndpointDescriptor().bEndpointAddress() == address)
				result.add((UsbEndpoint) endpoint);
		return result;
	}

	/**
	 * Pads the data with zeros to the packet size; longer data is returned as a copy.
	 */
	public static byte[] padPacket(byte[] data, int size) {
		// Never shortens: 5 bytes with size 8 give 8, 10 bytes with size 8 stay 10.
		return Arrays.copyOf(data, Math.max(size, data.length));
	}

	/**
	 * Sends the request on the OUT endpoint and reads the response into the buffer from the IN
	 * endpoint, reading up to the given number of times until something arrives. The interface of
	 * the endpoints must be claimed. Returns the number of bytes received.
	 */
	public static int transfer(byte[] request, UsbEndpoint out, byte[] response, UsbEndpoint in, int attempts)
			throws UsbException {
		UsbPipe outPipe = out.getUsbPipe();
		UsbPipe inPipe = in.getUsbPipe();
		// Each pipe is closed in its own finally, in reverse order of opening, so a failed IN open
		// still closes OUT.
		outPipe.open();
		try {
			inPipe.open();
			try {
				// The request is sent once; only the read is retried.
				outPipe.syncSubmit(request);
				int received = 0;
				// Zero or negative attempts still read once; a read of 0 bytes counts as nothing
				// and is tried again.
				for (int i = 0; i < Math.max(1, attempts) && received <= 0; i++)
					received = inPipe.syncSubmit(response);
				return received;
			} finally {
				inPipe.close();
			}
		} finally {
			outPipe.close();
		}
	}

	public static String describeDevice(UsbDevice device) {
		if (device == null)
			return "USB device: none";
		UsbDeviceDescriptor d = device.getUsbDeviceDescriptor();
		// BCD 0x0200 prints as "2.00"; the masks keep bytes and shorts from printing as negative.
		return String.format("USB device %04x:%04x, USB %x.%02x, class %d, %d configuration(s), %d interface(s)",
			d.idVendor() & 0xFFFF, d.idProduct() & 0xFFFF, (d.bcdUSB() >> 8) & 0xFF, d.bcdUSB() & 0xFF,
			d.bDeviceClass() & 0xFF, d.bNumConfigurations() & 0xFF, getInterfaces(device, null).size());
	}

}
