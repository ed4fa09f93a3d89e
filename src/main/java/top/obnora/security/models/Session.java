/*
 * A signed-in session for one user. It holds a secret, the app, account and client it came from,
 * the caller's IP, its creation and expiry times, and a disabled flag. Its rules cover reading and
 * disabling sessions. Its errors cover a session that is missing or expired.
 */
package top.obnora.security.models;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.security.SecurityConstants;

@Getter
@Setter
public class Session {
  private String id;
  private long userId;
  private String secret;
  private String app;
  private String account;
  private String client;
  private String ip;
  private LocalDateTime createAt;
  private String expireTime;
  private boolean disabled;

  public static class Rules {
    /**
     * No business id is given, so each rule covers the SESSION entity as a whole.
     */
    public static final Rule.Constant READ = new Rule.Constant(SecurityConstants.MODULE, "SESSION", "READ", None.apply());
    public static final Rule.Constant DISABLE = new Rule.Constant(SecurityConstants.MODULE, "SESSION", "DISABLE", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("SESSION_NOT_FOUND", "session not found");
    public static final ErrorMessage EXPIRED = ErrorMessage.apply("SESSION_EXPIRED", "session expired");
  }
}
