// Stand-in for the maker's library top.obnora.core.util, which is not available: request helpers.
package top.obnora.core.util;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;

import top.obnora.core.AbstractOption;
import top.obnora.core.None;

public class HttpUtil {
  /**
   * The value of the first cookie with this name.
   */
  public static AbstractOption<String> getCookie(HttpServletRequest request, String name) {
    Cookie[] cookies = request.getCookies();
    if (cookies == null) {
      return None.apply();
    }
    return AbstractOption.apply(Arrays.stream(cookies)
        .filter(cookie -> cookie.getName().equals(name))
        .map(Cookie::getValue)
        .findFirst()
        .orElse(null));
  }
}
