/*
 * Contract with a single release() method that implementing classes provide.
 */
package com.belrorio.simalert.util;

public interface ServiceDynamics {
	public void release();
}
