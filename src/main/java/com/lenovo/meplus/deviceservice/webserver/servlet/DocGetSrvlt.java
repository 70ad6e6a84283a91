package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocGetSrvlt extends BaseServlet {

	private static final long serialVersionUID = 4106330640219995024L;
	private static final String TAG = "DocGetSrvlt";

	private static final String DOCS = "docs";

	private static final String FILE_ID = "file_id";

	private static final String FILE_NAME = "file_name";

	private static final String FILE_SIZE = "file_size";

	private static final String FILE_HASH = "file_hash";

	private static final String FILE_EXT = "file_ext";

	private static final String FILE_TYPE = "file_type";

	private static final String FILE_MIMETYPE = "file_mimetype";

	private static final String FILE_DEVICE_PATH = "file_device_path";

	private static final String FILE_SAVE_STATUS = "file_save_status";

	private static final String FILE_STOREKEY = "file_storekey";

	private static final String FILE_TITLE = "file_title";

	private static final String FILE_URI = "file_uri";

	private static final String FILE_CREATETIME = "file_createtime";

	private static final String FILE_DOMAIN = "file_domain";

	private static final String FILE_UPLOADTIME = "file_uploadtime";

	private static final String FILE_EDITTIME = "file_edittime";

	private String[] project = new String[] {
		FILE_ID, FILE_NAME, FILE_SIZE, FILE_HASH, FILE_EXT, FILE_TYPE, FILE_MIMETYPE, FILE_DEVICE_PATH,
		FILE_SAVE_STATUS, FILE_STOREKEY, FILE_DOMAIN, FILE_URI, FILE_CREATETIME, FILE_UPLOADTIME, FILE_EDITTIME};

	@Override
	public void _doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURI();
		Log.d(TAG, "docServlet doGet "+ url);
		String servletName = "/api/v1/doc/";
		int index = url.indexOf(servletName);
		Log.d(TAG, "index " + index);
		String realUri = url.substring(index + servletName.length());
		Log.d(TAG, "real uri is " + realUri);
		response.setHeader("Access-Control-Allow-Origin","*");
		if (realUri == null || realUri.isEmpty()) {
			doGetAllDoc(request, response);
		} else if (TextUtils.isDigitsOnly(realUri)) {
			doGetDocByFileId(realUri, request, response);
		}
	}

	@Override
	public void _doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURI();
		Log.d(TAG, "docServlet doPost "+ url);
		response.setHeader("Access-Control-Allow-Origin","*");
		response.setContentType("text/html");
		response.setStatus(HttpServletResponse.SC_OK);
	}


	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doGetAllDoc(HttpServletRequest request, HttpServletResponse response) throws IOException {

	}

	public void doGetDocByFileId(String fileId, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

	}

}
