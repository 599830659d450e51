/*
 * Checks the ROVI plug-in as a host sees it before any ingest: the fixed description it reports,
 * the properties it lists and how validateProperties judges configured values. One RoviHost, made
 * once for the class, supplies the plug-in and builds property lists from settings written as
 * name=value. No test here ingests anything. Validation failures are read through the error
 * message left on each property, which the error helper finds by name.
 */
package com.ericsson.rovi.provider.plugin.v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The plug-in as the host creates it: its description, its properties and their validation. */
public class RoviPluginPropertiesTest {

	/**
	 * Static and created once, so every test in the class works on the same host and plug-in.
	 */
	private static RoviHost host;

	@BeforeClass
	public static void setUp() throws Exception {
		host = new RoviHost("properties");
	}

	@Test
	public void describesItself() {
		assertEquals("ROVI", host.plugin.getFormat());
		assertEquals("3.0", host.plugin.getVersion());
		assertEquals("ROVI Provider Plug-in", host.plugin.getAttributes().get(PluginAttribute.INFO));
		assertEquals("false", host.plugin.getAttributes().get(PluginAttribute.VALIDATE));
		assertArrayEquals(new String[] { "3.0" }, host.plugin.getPluginFrameworkVersions());
		assertFalse(host.plugin.isLicenseMandatory());
		assertEquals("ROVI", host.plugin.getLicenseName());
	}

	@Test
	public void listsPropertiesInFileOrderWithoutHistory() {
		List<PluginProperty> properties = host.plugin.getProperties();
		// Nineteen properties, so index 18 is the last; checking the first two and the last pins
		// the order.
		assertEquals(19, properties.size());
		assertEquals("PROVIDER_ID", properties.get(0).getName());
		assertEquals("deleteonfullingest", properties.get(1).getName());
		assertEquals("TMS_CHANNEL", properties.get(18).getName());
		PluginProperty deleteOnFull = properties.get(1);
		assertEquals("true", deleteOnFull.getDefaultValue());
		// The list comes back with defaults only and no configured value, so setting values is
		// left to the host.
		assertNull(deleteOnFull.getConfiguredValue());
		assertEquals("Delete on full ingest", deleteOnFull.getLabel());
		assertEquals("true: a full ingest replaces the stored ROVI data; false: it is merged over it", deleteOnFull.getToolTip());
		// No entry may be a history setting or a .doc entry, judged by name alone.
		for (PluginProperty property : properties) {
			assertFalse(property.getName().contains("history") || property.getName().endsWith(".doc"));
		}
	}

	@Test
	public void validationRules() {
		assertTrue(host.plugin.validateProperties(host.properties()));
		// Surrounding spaces and upper case still count as a valid false.
		assertTrue(host.plugin.validateProperties(host.properties("deleteonfullingest= FALSE ")));

		// A single space for Zip_Code counts as empty, the same as the bare empty value for
		// TV_Rating_System, and "yes" is not accepted as a boolean.
		List<PluginProperty> properties = host.properties("Zip_Code= ", "TV_Rating_System=", "deleteonfullingest=yes",
				"PROVIDER_ID=");
		assertFalse(host.plugin.validateProperties(properties));
		// Messages are compared character for character, double spaces included, so rewording them
		// breaks this test.
		assertEquals("Default Zip Code  cannot be empty", error(properties, "Zip_Code"));
		assertEquals("Default  TV Rating System  cannot be empty", error(properties, "TV_Rating_System"));
		assertEquals("Default deleteonfullingest need to be true or false", error(properties, "deleteonfullingest"));
		// Unlike the zip code, an empty PROVIDER_ID raises no error, and TITLE, which gets no
		// setting here, has none either.
		assertNull(error(properties, "PROVIDER_ID"));
		assertNull(error(properties, "TITLE"));
	}

	private static String error(List<PluginProperty> properties, String name) {
		for (PluginProperty property : properties) {
			if (property.getName().equals(name)) {
				return property.getErrorMessage();
			}
		}
		// A name missing from the list fails the test here rather than returning null, so a
		// renamed property cannot pass the assertNull checks by accident.
		throw new AssertionError(name);
	}
}
