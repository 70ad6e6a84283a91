/*
 * Catch-all servlet that first offers a GET to the hosting IJettyService through serveRequest,
 * passing the URI and the parameters flattened to "key=value" strings. If that returns no bytes,
 * the base class handles the request. The other HTTP methods go straight to BaseServlet.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import com.lenovo.meplus.deviceservice.webserver.IJettyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultServlet extends BaseServlet {

	private static final long serialVersionUID = 8462368089507308391L;

	/**
	 * Repeated values are joined with commas. For example, a=1&a=2 adds "a=1,2", and an empty
	 * value array or a null value adds "a=".
	 */
	private void getParameterList(HttpServletRequest request, List<String> result) {
		String value = "";
		for (Iterator<Map.Entry<String, Object>> it = request.getParameterMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object values = entry.getValue();
			if (values == null) {
				value = "";
			} else if (values instanceof String[]) {
				String[] strs = (String[]) values;
				// join all values with commas
				value = "";
				for (int i = 0; i < strs.length; i++) {
					value += strs[i] + ",";
				}
				if (value.length() > 0) {
					value = value.substring(0, value.length() - 1);
				}
			} else {
				value = values.toString();
			}
			result.add(key + "=" + value);
		}
	}

	@Override
	protected void _doDelete(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		super._doDelete(request, response);
	}

	@Override
	protected void _doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String uri = req.getRequestURI();
		List<String> volist = new ArrayList<String>();
		getParameterList(req, volist);
		// A non-null result is sent as the raw 200 body. Null means the service did not handle the
		// request, and BaseServlet's GET runs instead.
		byte[] errReply = ((IJettyService) context).serveRequest("doget", uri, volist, null);
		if (errReply != null) {
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getOutputStream().write(errReply);
		} else {
			super._doGet(req, resp);
		}
	}

	@Override
	protected void _doHead(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		super._doHead(request, response);
	}

	@Override
	protected void _doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		super._doPost(req, resp);
	}

	@Override
	protected void doHead(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		super.doHead(request, response);
	}

}
