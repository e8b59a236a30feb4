package com.velvera.redfish;

public class RedfishGlobalDefine {
	public static final String DEFAULT_ROOT_PATH = "/redfish/v1/";
	public static final String HTTPS = "https://";
	public static final String SESSION_PATH = "/redfish/v1/SessionService/Sessions/";
	public static final String ACTIONS = "Actions/";
	public static final String VELVERA = "Velvera/";
	public static final String OEM = "Oem/";
	public static final String REDFISH_PATH = "/redfish/";
	public static final String VERSION = "v1/";
	/**
	 * Constants built from DEFAULT_ROOT_PATH are absolute and end in a slash, so a relative
	 * segment such as FWINVENTORY or STORAGE can be appended directly.
	 */
	public static final String CHASSIS = DEFAULT_ROOT_PATH + "Chassis/1/";
	public static final String UPDATESERVICE = DEFAULT_ROOT_PATH + "UpdateService/";
	public static final String SYSTEMS = DEFAULT_ROOT_PATH + "Systems/1/";
	public static final String STORAGE = "Storage/";
	public static final String SNOOPING = "Snooping";
	public static final String MANAGERS = DEFAULT_ROOT_PATH + "Managers/1/";
	public static final String TASKSERVICE = DEFAULT_ROOT_PATH + "TaskService/";
	public static final String ACCOUNTSERVICE = DEFAULT_ROOT_PATH + "AccountService/";
	public static final String INSTALL = "SmcUpdateService.Install";
	public static final String FWINVENTORY = "FirmwareInventory";
	public static final String UPLOAD = "upload";
	public static final String FILTERRULE = "FilterRules";
	public static final String RADIUS = "RADIUS";
	/**
	 * Unlike the other paths, this one lies outside /redfish/.
	 */
	public static final String INTERNAL_BMC_INFO = "/restapi/smci/BmcInfo/";
	public static final String IPACCESS = "IPAccessControl/";
	public static final String DUMPSERVICE = DEFAULT_ROOT_PATH + "Oem/Velvera/DumpService/";
	public static final String LOGSERVICE = "LogServices/";
}
