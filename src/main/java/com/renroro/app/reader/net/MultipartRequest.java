/*
 * Uploads one file and a user id as a multipart form POST through Volley and parses the JSON reply
 * into the given class with Gson. The constructor stores the file and id, then builds the
 * multipart entity once; getBodyContentType and getBody both read that same entity, so the
 * boundary in the Content-Type header matches the one written into the body. Volley then runs
 * parseNetworkResponse on a worker thread and passes its result to deliverResponse.
 */
package com.renroro.app.reader.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest<T> extends Request<T> {

	/** 得到数据后产生的监听 */
	private final Response.Listener<T> mListener;

	private MultipartEntity entity = new MultipartEntity();

	/**
	 * 用于表单提交文件的请求
	 * 
	 * @param url
	 *            访问的地址
	 * @param clazz
	 *            解析响应的目标类型
	 * @param headers
	 *            表单的抬头 可以是null
	 * @param file
	 *            要上传的文件
	 * @param uid
	 *            用户id
	 * @param listener
	 *            处理数据的监听器
	 * @param errorListener
	 *            处理错误的监听器
	 */
	public MultipartRequest(String url, Class<T> clazz,
			Map<String, String> headers, File file, String uid,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.url = url;
		this.clazz = clazz;
		this.headers = headers;
		this.mListener = listener;
		this.mFilePart = file;
		this.mUid = uid;
		// Must run after mFilePart and mUid are assigned, since it reads both; moved earlier it
		// would build the parts from nulls.
		buildMultipartEntity();
	}

	/*
	 * 如果需要设定子节的头（就是表单的抬头的设定，可以不需要重载） 可有可无
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	private final File mFilePart;

	/**
	 * Form field names the server receives: the file goes under portrait and the user id under
	 * uid.
	 */
	private static final String FILE_PART_NAME = "portrait";

	private static final String STRING_PART_NAME = "uid";

	private String mUid;

	private void buildMultipartEntity() {
		// Parts are written in the order added: the file first, then the uid text.
		entity.addPart(FILE_PART_NAME, new FileBody(mFilePart));
		try {
			entity.addPart(STRING_PART_NAME, new StringBody(mUid));
		} catch (UnsupportedEncodingException e) {
		}

	}

	@Override
	public String getBodyContentType() {
		// Carries the boundary this entity generated, so it must come from the same entity that
		// getBody writes.
		return entity.getContentType().getValue();
	}

	String url;
	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole entity, file bytes included, is copied into memory, and each call writes it
		// again into a new buffer.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
		}
		return bos.toByteArray();

	}

	/** 解析器 */
	private final Gson gson = new Gson();;

	/**
	 * 解析响应的目标类型
	 */
	private final Class<T> clazz;

	/**
	 * 这里开始解析据服务器端返回 而已 实现了将获取数据转化成实体示例
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoded as UTF-8 regardless of the response charset; unlike GsonRequest, no asset
			// text is substituted.
			String json = new String(response.data, "UTF-8");
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * 出来服务的到的数据 数据在上个函数中 转化成了model 样式传入进来，这里只是将样式回调出去。
	 */
	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);

	}

	/**
	 * 表单的抬头 可以是空的。这里可以根据自己的需求来设定
	 */
	private final Map<String, String> headers;

}
