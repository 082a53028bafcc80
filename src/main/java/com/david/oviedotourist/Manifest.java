/*
 * Holds the custom C2D_MESSAGE permission name as a string constant for other code to use.
 */
package com.david.oviedotourist;

public final class Manifest {

	/**
	 * Permission definitions
	 */
	public static final class permission {

		public static final String C2D_MESSAGE = "com.david.oviedotourist.permission.C2D_MESSAGE";

	}
}
