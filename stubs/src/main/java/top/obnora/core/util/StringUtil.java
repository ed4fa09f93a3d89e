// Stand-in for the maker's library top.obnora.core.util, which is not available: string helpers.
package top.obnora.core.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Objects;

public class StringUtil {
  public static final SecureRandom RANDOM = new SecureRandom();

  public enum Encoder {
    HEX,
  }

  public static boolean equals(String a, String b) {
    return Objects.equals(a, b);
  }

  public static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }

  public static boolean isNotEmpty(String text) {
    return !isEmpty(text);
  }

  public static boolean isNoneEmpty(String... texts) {
    return Arrays.stream(texts).noneMatch(StringUtil::isEmpty);
  }

  /**
   * A random text of the given length in the given encoding.
   */
  public static String secureRandom(int length, Encoder encoder) {
    byte[] bytes = new byte[(length + 1) / 2];
    RANDOM.nextBytes(bytes);
    return HexFormat.of().formatHex(bytes).substring(0, length);
  }
}
