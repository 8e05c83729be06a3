package com.peldelia.emp.client.core.component.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * POST参数
 */
public class PostParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public static PostParams create() {
		return new PostParams();
	}

	public void addParams(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}
}
