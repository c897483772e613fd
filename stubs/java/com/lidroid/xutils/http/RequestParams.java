/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): the body of a request, either one
 * entity or form fields and files, sent as multipart/form-data.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final String charset;
	private HttpEntity bodyEntity;
	private String contentType;
	private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.put(name, file);
	}

	/** The entity to send: the one set, or the form fields and files, built once. */
	public HttpEntity getEntity() {
		if (bodyEntity != null || bodyParams.isEmpty()) {
			return bodyEntity;
		}
		// Builds multipart/form-data even when only text fields are set, where xUtils sends
		// text-only fields URL-encoded and uses multipart only once a file is added.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName(charset));
		for (Map.Entry<String, Object> param : bodyParams.entrySet()) {
			if (param.getValue() instanceof File) {
				builder.addBinaryBody(param.getKey(), (File) param.getValue());
			} else {
				builder.addTextBody(param.getKey(), (String) param.getValue(),
						ContentType.create("text/plain", charset));
			}
		}
		bodyEntity = builder.build();
		return bodyEntity;
	}

	/** The Content-Type header: the one set, else the entity's own. */
	public String getContentType() {
		if (contentType != null) {
			return contentType;
		}
		HttpEntity entity = getEntity();
		return entity == null || entity.getContentType() == null ? null : entity.getContentType().getValue();
	}
}
