package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates query strings
 * for posting on pages
 * 
 *
 */

public final class QueryBuilder {
	
	/**
	 * The parameter map. Maps the parameter names
	 * to actual values.
	 */
	private Map params = new HashMap();
	
	/**
	 * Create a new query builder
	 */
	public QueryBuilder() {
	}
	
	/**
	 * Set an entry in the query.
	 * Names and values are URL-encoded
	 * when the query string is built.
	 */
	public final void set(String name, String value) {
		params.put(name, value);
	}
	
	/**
	 * Set an entry in the query.
	 * Works with objects other than strings.
	 * They are converted to strings via the valueOf method
	 * of the String object
	 */
	public final void set(String name, Object value) {
		params.put(name, String.valueOf(value));
	}
	
	/**
	 * Convert the map into a query string
	 * that can be used for posting
	 */
	@Override
	public final String toString() {
		String s = "";
		try {
			for (Iterator it = params.keySet().iterator(); it.hasNext();) {
				Object k = it.next();
				s += URLEncoder.encode((String) k, "UTF-8") + "=" + URLEncoder.encode((String) params.get(k), "UTF-8") + "&";
			}
			// Drops the last "&"; with no parameters the query is empty.
			return s.substring(0, Math.max(0, s.length() - 1));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
