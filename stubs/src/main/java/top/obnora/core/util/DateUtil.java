// Stand-in for the maker's library top.obnora.core.util, which is not available: date helpers.
package top.obnora.core.util;

import java.time.Duration;

public class DateUtil {
  /**
   * Reads an ISO-8601 duration such as PT2H or P7D.
   */
  public static Duration getDuration(String text) {
    return Duration.parse(text);
  }
}
