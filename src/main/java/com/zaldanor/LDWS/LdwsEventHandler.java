/*
 * CameraPreview calls these on lane violations and on motion warnings.
 */
package com.zaldanor.LDWS;

public interface LdwsEventHandler {

	public void onLdwsEvent();	
	public void onModEvent(int ModCount);

}
