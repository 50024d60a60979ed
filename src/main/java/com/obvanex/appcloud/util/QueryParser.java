package com.obvanex.appcloud.util;

import java.util.HashMap;
import java.util.Map;

// TODO issue 4
public final class QueryParser {
	public static Map<String, String> parse(String query) { return new HashMap<String, String>(); }
}
