/*
 * Stand-in for the USB host of this machine as javax.usb presents it (javax.usb.UsbServices; the
 * real one, usb4java, needs USB hardware and libusb access that this machine lacks). Selected by
 * stubs/usb/javax.usb.properties ahead on the class path. Its root hub has one port, which holds a
 * SkyRC MC3000 charger while the MC3000 stand-in process (standin.usb.SkyRCMC3000) runs: the USB cable
 * is a loopback TCP connection to it (address: system property or javax.usb.properties entry
 * standin.usb.mc3000, default 127.0.0.1:47300) over which each 64-byte packet of the interrupt
 * endpoints travels. A device is attached when an enumeration finds the process listening and is
 * detached when its connection ends, as when the cable is pulled.
 */
package standin.usb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbPort;
import javax.usb.UsbServices;
import javax.usb.Version;
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

public class StandInUsbServices implements UsbServices {

	public static final String ADDRESS_PROPERTY = "standin.usb.mc3000";

	private final List<UsbServicesListener> listeners = new CopyOnWriteArrayList<>();
	private final String host;
	private final int port;
	private final RootHub rootHub = new RootHub();

	public StandInUsbServices() throws Exception {
		String address = System.getProperty(ADDRESS_PROPERTY, UsbHostManager.getProperties().getProperty(ADDRESS_PROPERTY, "127.0.0.1:47300"));
		host = address.substring(0, address.lastIndexOf(':'));
		port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}

	/**
	 * The device as the stand-in USB host shows it: vendor 0x0000, product 0x0001, USB 2.0, one HID
	 * interface with the interrupt endpoints 0x81 IN and 0x01 OUT of 64 bytes.
	 */
	static StandInUsbDevice createMc3000(UsbPort port, StandInUsbServices.Link link) {
		StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.DeviceDescriptor.of(0, 0x0000, 0x0001, 0x0200, 0x0100, 1),
			new String[] { "SkyRC", "MC3000" }, port, link);
		device.configure((byte) 3, StandInUsbDevice.EndpointDescriptor.interrupt(0x81, 64, 1),
			StandInUsbDevice.EndpointDescriptor.interrupt(0x01, 64, 1));
		return device;
	}

	@Override
	public UsbHub getRootUsbHub() {
		return rootHub;
	}

	@Override
	public void addUsbServicesListener(UsbServicesListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeUsbServicesListener(UsbServicesListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String getApiVersion() {
		return Version.getApiVersion();
	}

	@Override
	public String getImpVersion() {
		// A fixed implementation version, unlike usb4java, which reports its own.
		return "1.0";
	}

	@Override
	public String getImpDescription() {
		return "Stand-in USB host with one SkyRC MC3000 (standin.usb.SkyRCMC3000 at " + host + ":" + port + ")";
	}

	/**
	 * The root hub: no configuration of its own, one downstream port.
	 */
	class RootHub extends StandInUsbDevice implements UsbHub {

		private final HubPort hubPort = new HubPort();

		RootHub() {
			super(DeviceDescriptor.of(UsbConst.HUB_CLASSCODE, 0x1d6b, 0x0002, 0x0200, 0x0100, 0), new String[] { "Stand-in", "Root hub" },
				null, null);
		}

		@Override
		public byte getNumberOfPorts() {
			return 1;
		}

		@Override
		public List getUsbPorts() {
			return List.of(hubPort);
		}

		@Override
		public UsbPort getUsbPort(byte number) {
			return number == 1 ? hubPort : null;
		}

		@Override
		public synchronized List getAttachedUsbDevices() {
			// A device is attached only when an enumeration calls this and finds the device
			// process listening, so listeners hear of it no sooner. usb4java instead scans for
			// devices on a background thread and reports changes by itself.
			hubPort.plug();
			UsbDevice device = hubPort.getUsbDevice();
			return device != null ? List.of(device) : Collections.emptyList();
		}

		@Override
		public boolean isRootUsbHub() {
			return true;
		}

		class HubPort implements UsbPort {

			private StandInUsbDevice device = null;

			/**
			 * Attaches an MC3000 when its process listens and no live one is attached.
			 */
			synchronized void plug() {
				if (device != null && !device.isDetached())
					return;
				device = null;
				try {
					Link link = new Link();
					device = createMc3000(this, link);
					StandInUsbDevice attached = device;
					link.start(() -> unplug(attached));
					for (UsbServicesListener listener : listeners)
						listener.usbDeviceAttached(new UsbServicesEvent(StandInUsbServices.this, attached));
				} catch (IOException ex) {
					// no device process: the port stays empty
				}
			}

			synchronized void unplug(StandInUsbDevice attached) {
				attached.detach();
				if (device == attached)
					device = null;
				for (UsbServicesListener listener : listeners)
					listener.usbDeviceDetached(new UsbServicesEvent(StandInUsbServices.this, attached));
			}

			@Override
			public byte getPortNumber() {
				return 1;
			}

			@Override
			public UsbHub getUsbHub() {
				return RootHub.this;
			}

			@Override
			public synchronized UsbDevice getUsbDevice() {
				return device;
			}

			@Override
			public synchronized boolean isUsbDeviceAttached() {
				return device != null;
			}
		}
	}

	/**
	 * The cable to the device process: packets of 64 bytes each way; replies are queued as they come.
	 */
	class Link {

		static final int PACKET_SIZE = 64;

		private final Socket socket = new Socket();
		private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

		Link() throws IOException {
			socket.connect(new InetSocketAddress(host, port), 500);
			socket.setTcpNoDelay(true);
		}

		void start(Runnable onClose) {
			Thread reader = new Thread(() -> {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						byte[] packet = new byte[PACKET_SIZE];
						in.readFully(packet);
						replies.add(packet);
					}
				} catch (IOException ex) {
					// connection ended: the device is gone
				}
				close();
				onClose.run();
			}, "[standin] USB link " + host + ":" + port);
			reader.setDaemon(true);
			reader.start();
		}

		/**
		 * Sends the data as packets of 64 bytes, the last one padded with zeros. Replies to earlier
		 * requests that nobody read are dropped first.
		 */
		synchronized void send(byte[] data, int offset, int length) throws IOException {
			replies.clear();
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < length; i += PACKET_SIZE) {
				byte[] packet = new byte[PACKET_SIZE];
				System.arraycopy(data, offset + i, packet, 0, Math.min(PACKET_SIZE, length - i));
				out.write(packet);
			}
			out.flush();
		}

		/** The next packet from the device, null when none arrives within the time. */
		byte[] receive(long millis) throws InterruptedException {
			return replies.poll(millis, TimeUnit.MILLISECONDS);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ex) {
				// closed already
			}
		}
	}
}
