/*
 * Exposes a single permission name string as a nested constant.
 */
package com.altezo.findqibla_arabic;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.altezo.findqibla_arabic.permission.C2D_MESSAGE";
	}
}
