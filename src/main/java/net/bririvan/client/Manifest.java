/*
 * Exposes one custom permission name as a string constant for other code.
 */
package net.bririvan.client;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "net.bririvan.client.permission.JPUSH_MESSAGE";
	}
}
