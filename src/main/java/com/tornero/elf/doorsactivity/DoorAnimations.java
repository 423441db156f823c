/*
 * Lists the six window types, named like Door.Shape's constants.
 */
package com.tornero.elf.doorsactivity;

public class DoorAnimations
{
	public enum DoorType {
		FENSTER_A
		, FENSTER_B
		, FENSTER_C
		, FENSTER_D
		, FENSTER_E
		, FENSTER_F
	}

}
