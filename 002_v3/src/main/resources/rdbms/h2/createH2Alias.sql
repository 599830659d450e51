-- DEFAULT_IF_EMPTY(value, default): the Smooks statements fill empty values with the plug-in's defaults.
CREATE ALIAS IF NOT EXISTS DEFAULT_IF_EMPTY FOR "org.apache.commons.lang.StringUtils.defaultIfEmpty";
