/*
 * Declares a call-log servlet adding only a serialization version id.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

public class CallLogServlet extends BaseServlet{
	private static final long serialVersionUID = 1L;
}
