/*
 * Spring's string message converter, with UTF-8 as the default charset it uses for text bodies
 * whose content type names no charset.
 */
package com.velvoza.core.utils;

import java.nio.charset.Charset;

import org.springframework.http.converter.StringHttpMessageConverter;

public class CustomizedStringHttpMessageConverter extends
		StringHttpMessageConverter {
	private static final Charset DEFAULT_CHARSET = Charset
			.forName("UTF-8");

	public CustomizedStringHttpMessageConverter() {
		this(DEFAULT_CHARSET);
	}

	public CustomizedStringHttpMessageConverter(Charset defaultCharset) {
		super(defaultCharset);
	}
}
