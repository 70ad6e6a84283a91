/*
 * Opens a classpath resource as a buffered stream, resolving the name against this class's package
 * unless it begins with a slash.
 */
package com.lenovo.leos.appstore.utils;

import java.io.BufferedInputStream;

class ResourceHelper {
	@SuppressWarnings("deprecation")
	static BufferedInputStream getResourceInputStream(final String resourceName) {
		return new BufferedInputStream(ResourceHelper.class
				.getResourceAsStream(resourceName));
	}

}
