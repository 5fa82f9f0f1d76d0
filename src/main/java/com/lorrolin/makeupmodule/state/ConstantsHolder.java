package com.lorrolin.makeupmodule.state;

/**
 * Not instantiable; its class name also serves as ResourceExporter's log tag.
 */
public class ConstantsHolder {
	
	// to prevent creating instances
	private ConstantsHolder() {}


}
