/*
 * Forwards each plug-in call unchanged to a RoviPlugin bean named "roviPlugin", which it takes
 * from the application context when the wrapper is constructed. The wrapper holds no state besides
 * that bean. The bean carries the DB executor and script runner that RoviPlugin needs before
 * toETVFormat can run.
 */
package com.ericsson.rovi.provider.plugin.v3;

import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.LicenseFeature;
import com.ericsson.epgmgr.plugin.ManagementFeature;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;
import com.ericsson.rovi.provider.plugin.v3.lifecycle.ApplicationContextUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

public class RoviPluginWrapper implements IEPGManagerProvider, LicenseFeature, ManagementFeature {
	
	/**
	 * The lookup runs in the field initialiser, so the context must be ready before the wrapper is
	 * constructed; whether wrappers share one bean depends on that bean's scope.
	 */
	private final RoviPlugin rovi = ApplicationContextUtil.getInstance().getBean("roviPlugin",RoviPlugin.class);

	@Override
	public List<PluginProperty> getProperties() throws EPGPluginException {
		return rovi.getProperties();
	}
	
	@Override
	public boolean validateProperties(List<PluginProperty> properties) throws EPGPluginException {
		return rovi.validateProperties(properties);
	}

	@Override
	public void setLogger(IEPGPluginLogger logger) {
		rovi.setLogger(logger);
	}

	@Override
	public String getFormat() throws EPGPluginException {
		 return rovi.getFormat();
	}

	@Override
	public void setLocale(Locale locale) {
		rovi.setLocale(locale);
	}

	@Override
	public String getVersion() {
		return rovi.getVersion();
	}
	
	@Override
	public Map<PluginAttribute, String> getAttributes() {
		return rovi.getAttributes();
	}
	
	@Override
	public boolean toETVFormat(List<File> altEPGFileName, String etvEPGFileName, List<PluginProperty> pluginProperties) throws EPGPluginException {
		return rovi.toETVFormat(altEPGFileName, etvEPGFileName, pluginProperties);
	}
	
	public RoviPlugin getRoviPlugin() {
		return rovi;
	}

	@Override
	public void setDataSource(DataSource ds) {
		rovi.setDataSource(ds);
	}

	@Override
	public void setJobId(long jobId) {
		rovi.setJobId(jobId);
	}
	
	@Override
	public void cancel(){
		rovi.cancel();
	}
	
	@Override
	public void setStatusMonitor(StatusMonitor statusMonitor){
		rovi.setStatusMonitor(statusMonitor);
	}

	@Override
	public boolean isLicenseMandatory() {
		return rovi.isLicenseMandatory();
	}

	@Override
	public String getLicenseName() {
		return rovi.getLicenseName();
	}
	
	@Override
	public String[] getPluginFrameworkVersions() {
		return rovi.getPluginFrameworkVersions();
	}
}
