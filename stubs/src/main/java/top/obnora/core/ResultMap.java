// Stand-in for the maker's library top.obnora.core, which is not available: extra fields per key.
package top.obnora.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra fields per key, which the program that holds this module fills in; get gives null for a
 * key it does not hold.
 */
public class ResultMap<K> extends HashMap<K, Map<String, Object>> {
}
