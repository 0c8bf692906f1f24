/*
 * Two-page device wizard: a port choice page followed by a device choice page, linked through
 * setNextPage. Configuration and unit callbacks go to the dialog and then to both pages.
 * getConfiguration merges the pages' results only when the dialog exited with button code 1.
 */
package com.lf.battman.wizard.device;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.unit.UnitRegistry;

import java.awt.Frame;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;

public class DeviceWizard extends com.lf.commons.wizard.WizardDialog {
	
	/**
	 * do not use - for design-time use ONLY !!!
	 */
	@Translations({
		@I18nEntryAnnotation(key = "TITLE", text = "Device Wizard")
	})
	public DeviceWizard() {
		// Outside design time this throws the checked InstantiationException through rethrow
		// without a throws clause. The outer throw is never reached, because rethrow itself
		// throws.
		if (!Beans.isDesignTime()) {
			throw rethrow(new InstantiationException("Do not use this constructor!"));
		}
	}
	
	protected PortChooserPage pagePort = null;
	protected DeviceChooserPage pageDevice = null;
	
	public DeviceWizard(Frame owner) {
		super(owner);
		super.setTitle(BattmanApplication.getText(DeviceWizard.class, "TITLE"));
		final URL IMAGE = DeviceWizard.class.getResource("/com/lf/battman/resource/mda_16.png");
		// A missing icon resource leaves IMAGE null, and this line throws NullPointerException.
		super.setIconImage(((ImageIcon) ResourceCache.getInstance().request(IMAGE.toString())).getImage());
		
		pagePort = new PortChooserPage();
		// The device page gets no next page, so a valid device selection there enables Finish
		// rather than Next.
		pageDevice = new DeviceChooserPage();
		
		pagePort.setNextPage(pageDevice);
		
		super.setStartingPage(pagePort);
	}

	public Configuration getConfiguration() {
		// Any other exit button yields null, so callers must check the result before using it.
		if (super.getExitButton() != 1) return null;
		
		Configuration config = new Configuration();
		// The port page's variables are copied first and the device page's second, into one new
		// Configuration.
		ConfigUtils.copyVariables(pagePort.getConfiguration(), config);
		ConfigUtils.copyVariables(pageDevice.getConfiguration(), config);
		return config;
	}
	
	@Override
	public void configureUnit(String name, Configuration configuration) {
		// The same unit name goes to the dialog and then to both pages.
		super.configureUnit(name, configuration);
		pagePort.configureUnit(name, configuration);
		pageDevice.configureUnit(name, configuration);
	}
	
	@Override
	public void storeUnit(String name, Configuration configuration) {
		super.storeUnit(name, configuration);
		pagePort.storeUnit(name, configuration);
		pageDevice.storeUnit(name, configuration);
	}
	
	public void unitRegistered(UnitRegistry unit, String name) {
	}
	
	public void unitUnregistered(UnitRegistry unit, String name) {
	}
	
	
	public void reset() {
		// Resets only the two pages; the dialog's own state is left as it is.
		pagePort.reset();
		pageDevice.reset();
	}
	
	public PortChooserPage getPortPage () {
		return pagePort;
	}
	
	public DeviceChooserPage getDevicePage () {
		return pageDevice;
	}
	
	// throws the checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
