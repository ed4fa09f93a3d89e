/*
 * Holds one registered app's platform, app id, secret and creation time. Its rules guard creating,
 * updating and deleting apps, and NOT_FOUND reports an app that is not known.
 */
package top.obnora.security.models;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.security.SecurityConstants;

/**
 * An outside application that calls /external/** with a signature made from its secret.
 */
@Getter
@Setter
public class ThirdPartyApp {
  private long id;
  private String platform;
  /**
   * Sent together with appSecret in ThirdPartyAppForm.Token, where Bean Validation requires both
   * fields to be non-empty.
   */
  private String appId;
  private String appSecret;
  private LocalDateTime createAt;

  public static class Rules {
    /**
     * No business id is given, so each rule covers the THIRD_PARTY_APP entity as a whole.
     */
    public static final Rule.Constant CREATE = new Rule.Constant(SecurityConstants.MODULE, "THIRD_PARTY_APP", "CREATE", None.apply());
    public static final Rule.Constant UPDATE = new Rule.Constant(SecurityConstants.MODULE, "THIRD_PARTY_APP", "UPDATE", None.apply());
    public static final Rule.Constant DELETE = new Rule.Constant(SecurityConstants.MODULE, "THIRD_PARTY_APP", "DELETE", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("THIRD_PARTY_APP_NOT_FOUND", "third-party app not found");
  }
}
