/*
 * Converts SlotStatus arrays to and from a string for the configuration system. Serializing writes
 * COUNT and five keys per slot into a gzipped UTF-8 Configuration, then hands that to the
 * Configuration type handler. Deserializing reverses this and rebuilds each SlotStatus from the
 * same keys.
 */
package com.lf.battman.config.handler;

import com.lf.battman.device.SlotStatus;
import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;

/**
 * Type handler for arrays of SlotStatus objects
 *
 */
public class SlotStatusDefArrayHandler implements TypeHandler {

	public String getType() {
		return SlotStatus[].class.getName();
	}

	public Class getClassType() {
		return SlotStatus[].class;
	}

	@Override
	public String serialize(Object value) {
		try {
			Configuration cc = new Configuration();
			cc.setCompression("GZIPPED");
			cc.setEncoding("UTF-8");
			
			SlotStatus[] state = (SlotStatus[])value;
			cc.setInt("COUNT", state.length);
			
			for(int i = 0; i < state.length; i++) {
				SlotStatus slot = state[i];
				
				// Key suffixes start at 1, so the first slot is stored under SLOT_1; deserialize
				// must use the same numbering.
				cc.setInt("SLOT_" + (i + 1), slot.slot);
				cc.setObject("PROGRAM_" + (i + 1), slot.key);
				cc.setObject("MYID_" + (i + 1), slot.batteryId);
				cc.setObject("MYNAME_" + (i + 1), slot.batteryName);
				cc.setObject("MXSERIES_" + (i + 1), slot.sessionId);
			}
			
			if(!cc.isEmpty()) {
				return ConfigFactory.createTypeHandler(Configuration.class).serialize(cc);
			}
		} catch(Exception ex) {}
		
		// Reached when any step throws, including a null value or a null array element, and also
		// when the configuration reports itself empty.
		throw new IllegalArgumentException();
	}

	@Override
	public Object deserialize(String serializedValue) {
		// A null string maps back to a null array rather than an error.
		if(serializedValue == null) {
			return null;
		}
		
		try {
			Configuration cc = (Configuration)ConfigFactory.createTypeHandler(Configuration.class).deserialize(serializedValue);
			
			int count = cc.getInt("COUNT");
			SlotStatus[] state = new SlotStatus[count];
			
			for(int i = 0; i < count; i++) {
				// A missing slot number becomes -1; failures such as a missing COUNT surface as
				// IllegalArgumentException.
				int slotId = cc.getInt("SLOT_" + (i + 1), -1);
				String program = (String)cc.getObject("PROGRAM_" + (i + 1), String.class);
				Integer myId = (Integer)cc.getObject("MYID_" + (i + 1), Integer.class);
				String myName = (String)cc.getObject("MYNAME_" + (i + 1), String.class);
				String mxSeries = (String)cc.getObject("MXSERIES_" + (i + 1), String.class);
				
				state[i] = new SlotStatus(slotId, program, myId, myName, mxSeries);
			}
			
			return state;
		} catch(Exception ex) {
			throw new IllegalArgumentException();
		}
	}
}
