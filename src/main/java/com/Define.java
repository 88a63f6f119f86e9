/*
 * Integer error codes shared across the program and passed to JTException by the connection
 * controller. The values run from 0 for success through 10, with no gaps.
 */
package com;

public class Define {
	/**
	 * Zero is success, and every failure code is nonzero.
	 */
	public final static int ERRORCODE_SUCCESS						= 0;
	public final static int ERRORCODE_OPTION_INVALID				= 1;
	public final static int ERRORCODE_GUMINFO_NOTHING				= 2;
	public final static int ERRORCODE_GUMINFO_INVALID				= 3;
	public final static int ERRORCODE_GUMINFO_DUPLICATE				= 4;
	public final static int ERRORCODE_LOGIN_FAILED					= 5;
	public final static int ERRORCODE_CREATE_SESSIONFILE_FAILED		= 6;
	public final static int ERRORCODE_SESSIONFILE_INVALID			= 7;
	public final static int ERRORCODE_COMMUNICATION_ERROR			= 8;
	public final static int ERRORCODE_REQUEST_NOTHING				= 9;
	public final static int ERRORCODE_REQUEST_INVALID				= 10;
}
