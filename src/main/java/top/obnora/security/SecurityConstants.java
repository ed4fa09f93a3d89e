/*
 * Shared constants for the security module: a module code, an enable/disable status enum, and a
 * request header name with its expected value.
 */
package top.obnora.security;

public class SecurityConstants {
  public static final String MODULE = "SECURITY";

  public enum DataStatus {
    ENABLE,
    DISABLE,
    ;
  }

  public static final String HTTP_HEADER_X_REQUESTED_WITH_KEY = "X-Requested-With";
  public static final String HTTP_HEADER_X_REQUESTED_WITH_VALUE = "Hiwie-Fetch";
}
