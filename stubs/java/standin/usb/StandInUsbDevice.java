/*
 * Part of the stand-in USB host (standin.usb.StandInUsbServices; the real javax.usb implementation,
 * usb4java, can't reach USB here): a device as javax.usb presents it, with its descriptors and
 * strings and at most one configuration of one interface, whose endpoints' pipes carry their packets
 * over the Link to the device process. It keeps javax.usb's rules: a pipe opens only on a claimed
 * interface, an interface is released only with its pipes closed, and a detached device refuses all
 * I/O with UsbDisconnectedException. An IN transfer that gets no packet within 2 s fails, as a
 * transfer timeout does. Control transfers are not served.
 */
package standin.usb;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.usb.UsbClaimException;
import javax.usb.UsbConfiguration;
import javax.usb.UsbConfigurationDescriptor;
import javax.usb.UsbConst;
import javax.usb.UsbControlIrp;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbEndpointDescriptor;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfaceDescriptor;
import javax.usb.UsbInterfacePolicy;
import javax.usb.UsbIrp;
import javax.usb.UsbNotClaimedException;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;
import javax.usb.UsbPort;
import javax.usb.UsbStringDescriptor;
import javax.usb.event.UsbDeviceEvent;
import javax.usb.event.UsbDeviceListener;
import javax.usb.event.UsbPipeDataEvent;
import javax.usb.event.UsbPipeErrorEvent;
import javax.usb.event.UsbPipeListener;
import javax.usb.util.DefaultUsbControlIrp;
import javax.usb.util.DefaultUsbIrp;

public class StandInUsbDevice implements UsbDevice {

	static final long TIMEOUT_MS = 2000;

	private final UsbDeviceDescriptor descriptor;
	/** string descriptors 1, 2, ... */
	private final String[] strings;
	private final UsbPort parentPort;
	private final StandInUsbServices.Link link;
	private final List<UsbDeviceListener> listeners = new CopyOnWriteArrayList<>();
	private Configuration configuration = null;
	private volatile boolean detached = false;

	StandInUsbDevice(UsbDeviceDescriptor descriptor, String[] strings, UsbPort parentPort, StandInUsbServices.Link link) {
		this.descriptor = descriptor;
		this.strings = strings;
		this.parentPort = parentPort;
		this.link = link;
	}

	/**
	 * Gives the device its configuration 1 with one interface holding the given endpoints.
	 */
	void configure(byte interfaceClass, EndpointDescriptor... endpoints) {
		configuration = new Configuration(new ConfigurationDescriptor((short) (9 + 9 + 7 * endpoints.length), (byte) 1, (byte) 1,
			(byte) 0, (byte) 0x80, (byte) 50));
		configuration.usbInterface = new Interface(configuration, new InterfaceDescriptor((byte) 0, (byte) 0,
			(byte) endpoints.length, interfaceClass, (byte) 0, (byte) 0, (byte) 0), endpoints);
	}

	boolean isDetached() {
		return detached;
	}

	void detach() {
		detached = true;
		for (UsbDeviceListener listener : listeners)
			listener.usbDeviceDetached(new UsbDeviceEvent(this));
	}

	private void checkAttached() {
		if (detached)
			throw new UsbDisconnectedException();
	}

	@Override
	public UsbPort getParentUsbPort() {
		checkAttached();
		return parentPort;
	}

	@Override
	public boolean isUsbHub() {
		return this instanceof javax.usb.UsbHub;
	}

	@Override
	public String getManufacturerString() throws UsbException, UnsupportedEncodingException {
		return getString(descriptor.iManufacturer());
	}

	@Override
	public String getSerialNumberString() throws UsbException, UnsupportedEncodingException {
		return getString(descriptor.iSerialNumber());
	}

	@Override
	public String getProductString() throws UsbException, UnsupportedEncodingException {
		return getString(descriptor.iProduct());
	}

	@Override
	public Object getSpeed() {
		return UsbConst.DEVICE_SPEED_FULL;
	}

	@Override
	public List getUsbConfigurations() {
		return configuration != null ? List.of(configuration) : Collections.emptyList();
	}

	@Override
	public UsbConfiguration getUsbConfiguration(byte number) {
		return number == 1 ? configuration : null;
	}

	@Override
	public boolean containsUsbConfiguration(byte number) {
		return getUsbConfiguration(number) != null;
	}

	@Override
	public byte getActiveUsbConfigurationNumber() {
		return (byte) (configuration != null ? 1 : 0);
	}

	@Override
	public UsbConfiguration getActiveUsbConfiguration() {
		return configuration;
	}

	@Override
	public boolean isConfigured() {
		return configuration != null;
	}

	@Override
	public UsbDeviceDescriptor getUsbDeviceDescriptor() {
		return descriptor;
	}

	@Override
	public UsbStringDescriptor getUsbStringDescriptor(byte index) throws UsbException {
		checkAttached();
		if (index < 1 || index > strings.length)
			throw new UsbException("No string descriptor " + index);
		return new StringDescriptor(strings[index - 1].getBytes(StandardCharsets.UTF_16LE));
	}

	@Override
	public String getString(byte index) throws UsbException, UnsupportedEncodingException {
		return index == 0 ? null : getUsbStringDescriptor(index).getString();
	}

	@Override
	public void syncSubmit(UsbControlIrp irp) throws UsbException {
		checkAttached();
		throw new UsbException("Control transfers are not served by the stand-in");
	}

	@Override
	public void asyncSubmit(UsbControlIrp irp) throws UsbException {
		syncSubmit(irp);
	}

	@Override
	public void syncSubmit(List list) throws UsbException {
		for (Object irp : list)
			syncSubmit((UsbControlIrp) irp);
	}

	@Override
	public void asyncSubmit(List list) throws UsbException {
		syncSubmit(list);
	}

	@Override
	public UsbControlIrp createUsbControlIrp(byte bmRequestType, byte bRequest, short wValue, short wIndex) {
		return new DefaultUsbControlIrp(bmRequestType, bRequest, wValue, wIndex);
	}

	@Override
	public void addUsbDeviceListener(UsbDeviceListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeUsbDeviceListener(UsbDeviceListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String toString() {
		return String.format("%04x:%04x at port %s", descriptor.idVendor() & 0xFFFF, descriptor.idProduct() & 0xFFFF,
			parentPort != null ? parentPort.getPortNumber() : "-");
	}

	record DeviceDescriptor(short bcdUSB, byte bDeviceClass, byte bDeviceSubClass, byte bDeviceProtocol, byte bMaxPacketSize0,
			short idVendor, short idProduct, short bcdDevice, byte iManufacturer, byte iProduct, byte iSerialNumber,
			byte bNumConfigurations) implements UsbDeviceDescriptor {

		/** Strings 1 manufacturer and 2 product, no serial number. */
		static DeviceDescriptor of(int deviceClass, int vendor, int product, int bcdUsb, int bcdDevice, int configurations) {
			return new DeviceDescriptor((short) bcdUsb, (byte) deviceClass, (byte) 0, (byte) 0, (byte) 64, (short) vendor,
				(short) product, (short) bcdDevice, (byte) 1, (byte) 2, (byte) 0, (byte) configurations);
		}

		@Override
		public byte bLength() {
			return UsbConst.DESCRIPTOR_MIN_LENGTH_DEVICE;
		}

		@Override
		public byte bDescriptorType() {
			return UsbConst.DESCRIPTOR_TYPE_DEVICE;
		}
	}

	record ConfigurationDescriptor(short wTotalLength, byte bNumInterfaces, byte bConfigurationValue, byte iConfiguration,
			byte bmAttributes, byte bMaxPower) implements UsbConfigurationDescriptor {

		@Override
		public byte bLength() {
			return UsbConst.DESCRIPTOR_MIN_LENGTH_CONFIGURATION;
		}

		@Override
		public byte bDescriptorType() {
			return UsbConst.DESCRIPTOR_TYPE_CONFIGURATION;
		}
	}

	record InterfaceDescriptor(byte bInterfaceNumber, byte bAlternateSetting, byte bNumEndpoints, byte bInterfaceClass,
			byte bInterfaceSubClass, byte bInterfaceProtocol, byte iInterface) implements UsbInterfaceDescriptor {

		@Override
		public byte bLength() {
			return UsbConst.DESCRIPTOR_MIN_LENGTH_INTERFACE;
		}

		@Override
		public byte bDescriptorType() {
			return UsbConst.DESCRIPTOR_TYPE_INTERFACE;
		}
	}

	record EndpointDescriptor(byte bEndpointAddress, byte bmAttributes, short wMaxPacketSize, byte bInterval)
			implements UsbEndpointDescriptor {

		static EndpointDescriptor interrupt(int address, int maxPacketSize, int interval) {
			return new EndpointDescriptor((byte) address, UsbConst.ENDPOINT_TYPE_INTERRUPT, (short) maxPacketSize, (byte) interval);
		}

		@Override
		public byte bLength() {
			return UsbConst.DESCRIPTOR_MIN_LENGTH_ENDPOINT;
		}

		@Override
		public byte bDescriptorType() {
			return UsbConst.DESCRIPTOR_TYPE_ENDPOINT;
		}
	}

	record StringDescriptor(byte[] bString) implements UsbStringDescriptor {

		@Override
		public String getString() {
			return new String(bString, StandardCharsets.UTF_16LE);
		}

		@Override
		public byte bLength() {
			return (byte) (2 + bString.length);
		}

		@Override
		public byte bDescriptorType() {
			return UsbConst.DESCRIPTOR_TYPE_STRING;
		}
	}

	class Configuration implements UsbConfiguration {

		private final ConfigurationDescriptor descriptor;
		private Interface usbInterface;

		Configuration(ConfigurationDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public List getUsbInterfaces() {
			return List.of(usbInterface);
		}

		@Override
		public UsbInterface getUsbInterface(byte number) {
			return number == 0 ? usbInterface : null;
		}

		@Override
		public boolean containsUsbInterface(byte number) {
			return number == 0;
		}

		@Override
		public UsbDevice getUsbDevice() {
			return StandInUsbDevice.this;
		}

		@Override
		public UsbConfigurationDescriptor getUsbConfigurationDescriptor() {
			return descriptor;
		}

		@Override
		public String getConfigurationString() {
			return null;
		}
	}

	class Interface implements UsbInterface {

		private final Configuration configuration;
		private final InterfaceDescriptor descriptor;
		private final List<Endpoint> endpoints = new ArrayList<>();
		private boolean claimed = false;

		Interface(Configuration configuration, InterfaceDescriptor descriptor, EndpointDescriptor... endpointDescriptors) {
			this.configuration = configuration;
			this.descriptor = descriptor;
			for (EndpointDescriptor endpoint : endpointDescriptors)
				endpoints.add(new Endpoint(this, endpoint));
		}

		@Override
		public synchronized void claim() throws UsbException {
			checkAttached();
			if (claimed)
				throw new UsbClaimException("Interface is already claimed");
			claimed = true;
		}

		@Override
		public void claim(UsbInterfacePolicy policy) throws UsbException {
			claim();
		}

		@Override
		public synchronized void release() throws UsbException {
			checkAttached();
			if (!claimed)
				throw new UsbClaimException("Interface is not claimed");
			for (Endpoint endpoint : endpoints)
				if (endpoint.pipe.isOpen())
					throw new UsbException("Pipe of endpoint " + endpoint + " is still open");
			claimed = false;
		}

		@Override
		public synchronized boolean isClaimed() {
			return claimed;
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public int getNumSettings() {
			return 1;
		}

		@Override
		public byte getActiveSettingNumber() {
			return 0;
		}

		@Override
		public UsbInterface getActiveSetting() {
			return this;
		}

		@Override
		public UsbInterface getSetting(byte number) {
			return number == 0 ? this : null;
		}

		@Override
		public boolean containsSetting(byte number) {
			return number == 0;
		}

		@Override
		public List getSettings() {
			return List.of(this);
		}

		@Override
		public List getUsbEndpoints() {
			return Collections.unmodifiableList(endpoints);
		}

		@Override
		public UsbEndpoint getUsbEndpoint(byte address) {
			for (Endpoint endpoint : endpoints)
				if (endpoint.descriptor.bEndpointAddress() == address)
					return endpoint;
			return null;
		}

		@Override
		public boolean containsUsbEndpoint(byte address) {
			return getUsbEndpoint(address) != null;
		}

		@Override
		public UsbConfiguration getUsbConfiguration() {
			return configuration;
		}

		@Override
		public UsbInterfaceDescriptor getUsbInterfaceDescriptor() {
			return descriptor;
		}

		@Override
		public String getInterfaceString() {
			return null;
		}
	}

	class Endpoint implements UsbEndpoint {

		private final Interface usbInterface;
		private final EndpointDescriptor descriptor;
		private final Pipe pipe = new Pipe(this);

		Endpoint(Interface usbInterface, EndpointDescriptor descriptor) {
			this.usbInterface = usbInterface;
			this.descriptor = descriptor;
		}

		@Override
		public UsbInterface getUsbInterface() {
			return usbInterface;
		}

		@Override
		public UsbEndpointDescriptor getUsbEndpointDescriptor() {
			return descriptor;
		}

		@Override
		public byte getDirection() {
			return (byte) (descriptor.bEndpointAddress() & UsbConst.ENDPOINT_DIRECTION_MASK);
		}

		@Override
		public byte getType() {
			return (byte) (descriptor.bmAttributes() & UsbConst.ENDPOINT_TYPE_MASK);
		}

		@Override
		public UsbPipe getUsbPipe() {
			return pipe;
		}

		@Override
		public String toString() {
			return String.format("0x%02x", descriptor.bEndpointAddress() & 0xFF);
		}
	}

	class Pipe implements UsbPipe {

		private final Endpoint endpoint;
		private final List<UsbPipeListener> listeners = new CopyOnWriteArrayList<>();
		private final Set<Thread> pending = ConcurrentHashMap.newKeySet();
		private volatile boolean open = false;

		Pipe(Endpoint endpoint) {
			this.endpoint = endpoint;
		}

		@Override
		public synchronized void open() throws UsbException {
			checkAttached();
			if (!endpoint.usbInterface.isClaimed())
				throw new UsbNotClaimedException("Interface is not claimed");
			if (open)
				throw new UsbException("Pipe is already open");
			open = true;
		}

		@Override
		public synchronized void close() throws UsbException {
			checkAttached();
			if (!open)
				throw new UsbNotOpenException("Pipe is not open");
			abortAllSubmissions();
			open = false;
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public boolean isOpen() {
			return open;
		}

		@Override
		public UsbEndpoint getUsbEndpoint() {
			return endpoint;
		}

		@Override
		public int syncSubmit(byte[] data) throws UsbException {
			UsbIrp irp = new DefaultUsbIrp(data);
			syncSubmit(irp);
			return irp.getActualLength();
		}

		@Override
		public UsbIrp asyncSubmit(byte[] data) throws UsbException {
			UsbIrp irp = new DefaultUsbIrp(data);
			asyncSubmit(irp);
			return irp;
		}

		/**
		 * OUT: the data go to the device as 64-byte packets. IN: the next packet from the device
		 * fills the buffer (as much of it as fits).
		 */
		@Override
		public void syncSubmit(UsbIrp irp) throws UsbException {
			checkAttached();
			if (!open)
				throw new UsbNotOpenException("Pipe is not open");
			try {
				if (endpoint.getDirection() == UsbConst.ENDPOINT_DIRECTION_OUT) {
					link.send(irp.getData(), irp.getOffset(), irp.getLength());
					irp.setActualLength(irp.getLength());
				} else {
					byte[] packet = link.receive(TIMEOUT_MS);
					checkAttached();
					if (packet == null)
						throw new UsbException("Transfer timed out");
					int length = Math.min(packet.length, irp.getLength());
					System.arraycopy(packet, 0, irp.getData(), irp.getOffset(), length);
					irp.setActualLength(length);
				}
				irp.complete();
				for (UsbPipeListener listener : listeners)
					listener.dataEventOccurred(new UsbPipeDataEvent(this, irp));
			} catch (IOException | InterruptedException | UsbException | UsbDisconnectedException ex) {
				UsbException failure = ex instanceof UsbException ? (UsbException) ex : new UsbException(ex.toString());
				irp.setUsbException(failure);
				irp.complete();
				for (UsbPipeListener listener : listeners)
					listener.errorEventOccurred(new UsbPipeErrorEvent(this, irp));
				if (ex instanceof UsbDisconnectedException)
					throw (UsbDisconnectedException) ex;
				throw failure;
			}
		}

		@Override
		public void asyncSubmit(UsbIrp irp) throws UsbException {
			checkAttached();
			if (!open)
				throw new UsbNotOpenException("Pipe is not open");
			Thread transfer = new Thread(() -> {
				try {
					syncSubmit(irp);
				} catch (Exception ex) {
					// recorded in the irp
				} finally {
					pending.remove(Thread.currentThread());
				}
			}, "[standin] USB transfer " + endpoint);
			transfer.setDaemon(true);
			pending.add(transfer);
			transfer.start();
		}

		@Override
		public void syncSubmit(List list) throws UsbException {
			for (Object irp : list)
				syncSubmit((UsbIrp) irp);
		}

		@Override
		public void asyncSubmit(List list) throws UsbException {
			for (Object irp : list)
				asyncSubmit((UsbIrp) irp);
		}

		@Override
		public void abortAllSubmissions() {
			for (Thread transfer : pending)
				transfer.interrupt();
		}

		@Override
		public UsbIrp createUsbIrp() {
			return new DefaultUsbIrp();
		}

		@Override
		public UsbControlIrp createUsbControlIrp(byte bmRequestType, byte bRequest, short wValue, short wIndex) {
			return new DefaultUsbControlIrp(bmRequestType, bRequest, wValue, wIndex);
		}

		@Override
		public void addUsbPipeListener(UsbPipeListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeUsbPipeListener(UsbPipeListener listener) {
			listeners.remove(listener);
		}
	}
}
