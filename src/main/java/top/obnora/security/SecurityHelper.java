/*
 * Builds the sid cookie issued at login and a matching cookie that erases it. Both use path "/" so
 * the browser treats them as the same cookie.
 */
package top.obnora.security;

import jakarta.servlet.http.Cookie;

public class SecurityHelper {

    public static Cookie generateCookie(String sidToken) {
        Cookie sidCookie = new Cookie(SecurityInterceptor.SID_COOKIE, sidToken);
        sidCookie.setPath("/");
        // A max age of -1 keeps the cookie only for the browser session.
        sidCookie.setMaxAge(-1);
        return sidCookie;
    }

    public static Cookie cleanCookie() {
        Cookie sidCookie = new Cookie(SecurityInterceptor.SID_COOKIE, null);
        sidCookie.setPath("/");
        // A max age of 0 tells the browser to delete the stored sid cookie.
        sidCookie.setMaxAge(0);
        return sidCookie;
    }

}
