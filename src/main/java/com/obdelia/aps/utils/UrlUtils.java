package com.obdelia.aps.utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

	private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)\\}");

	/**
	 * 用变量填入 url 模板中的 {name}，没有值的变量留空；模板中没有的变量以 &k=v 追加在末尾。
	 * 值原样填入，RestTemplate 会再编码。
	 */
	public static String build(String url, Map<String, ?> vars) {
		StringBuffer sb = new StringBuffer();
		Matcher m = VARIABLE.matcher(url);
		Set<String> used = new HashSet<String>();
		while (m.find()) {
			Object value = vars.get(m.group(1));
			used.add(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		for (Map.Entry<String, ?> e : vars.entrySet()) {
			if (!used.contains(e.getKey())) {
				sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(e.getKey()).append('=')
						.append(e.getValue() == null ? "" : e.getValue().toString());
			}
		}
		return sb.toString();
	}
}
