/*
 * Integer result codes for JSON responses. 0 is OK, 1 to 36 name specific failures numbered
 * without gaps, and 50 and 51 stand apart. Code that reads a response compares its result number
 * against these fixed values, so changing a value changes which response matches it.
 */
package com.norlera.viperconnect.constants;

public class JsonErrorCodes {

	public static final int ResultCode_OK = 0;
	public static final int ResultCode_UNKNOWN = 1;
	public static final int ResultCode_WrongPassword = 2;
	public static final int ResultCode_Timeout = 3;
	public static final int ResultCode_WrongCommandCode = 4;
	public static final int ResultCode_NoDtmfCode = 5;
	public static final int ResultCode_NoUserId = 6;
	public static final int ResultCode_PanelReturnedErrorCode = 7;
	public static final int ResultCode_FailedInGeneratingMessageId = 8;
	public static final int ResultCode_NoAssociatedPanel = 9;
	public static final int ResultCode_FailedToUpdateDatabase = 10;
	public static final int ResultCode_Lockout = 11;
	/**
	 * The ArmFailed codes are not contiguous, running from 12 to 19 and then 23 and 26, so a
	 * single range check does not cover them all.
	 */
	public static final int ResultCode_ArmFailedIllegalPartition = 12;
	public static final int ResultCode_ArmFailedOpenZone = 13;
	public static final int ResultCode_ArmFailedOpenSecZoneTamper = 14;
	public static final int ResultCode_ArmFailedOpenKeypadTamper = 15;
	public static final int ResultCode_ArmFailedOpenTagReaderTamper = 16;
	public static final int ResultCode_ArmFailedOpenSirenTamper = 17;
	public static final int ResultCode_ArmFailedDifferentPartition = 18;
	public static final int ResultCode_ArmFailedMaintenanceSession = 19;
	public static final int ResultCode_VideoFailedNoVoiceWindow = 20;
	public static final int ResultCode_VideoFailedScenarioDisabled = 21;
	public static final int ResultCode_PanelNotConnected = 22;
	public static final int ResultCode_ArmFailedNoDevicesToArm = 23;
	public static final int ResultCode_BackofficeAuthenticationFailure = 24;
	public static final int ResultCode_DeviceHasSupervisionFault = 25;
	public static final int ResultCode_ArmFailedDeviceTamper = 26;
	public static final int ResultCode_RegisterFailedUserAlreadyExists = 27;
	public static final int ResultCode_InvalidUserCode = 28;
	public static final int ResultCode_InvalidEmail = 29;
	public static final int ResultCode_AccessDenied = 30;
	public static final int ResultCode_WrongDeviceType = 31;
	public static final int ResultCode_CannotEnableDoorbellForIndoorTagReader = 32;
	public static final int ResultCode_TooManyMasterUsers = 33;
	public static final int ResultCode_VideoConversionFailure = 34;
	public static final int ResultCode_EmailSubmissionFailure = 35;
	public static final int ResultCode_InvalidFileName = 36;
	/**
	 * Numbering jumps from 36 to 50, leaving 37 to 49 undefined here; TECHNICAL_ERROR follows at
	 * 51 without the ResultCode_ prefix.
	 */
	public static final int ResultCode_ServiceSuspended=50;
	public static final int TECHNICAL_ERROR=51;




}
