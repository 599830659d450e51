/*
 * Stand-in for the EPG manager host's utility library: a ResourceBundle.Control whose bundles
 * list their keys in the order of the properties file.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class OrderResourceBundleContrl extends ResourceBundle.Control {

	@Override
	public List<String> getFormats(String baseName) {
		return FORMAT_PROPERTIES;
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IOException {
		InputStream in = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
		if (in == null) {
			return null;
		}
		Map<String, Object> entries = new LinkedHashMap<>();
		try (in) {
			new Properties() {
				private static final long serialVersionUID = 1L;

				@Override
				public synchronized Object put(Object key, Object value) {
					return entries.put((String) key, value);
				}
			}.load(in);
		}
		return new ResourceBundle() {
			@Override
			protected Object handleGetObject(String key) {
				return entries.get(key);
			}

			@Override
			public Enumeration<String> getKeys() {
				return Collections.enumeration(entries.keySet());
			}
		};
	}
}
