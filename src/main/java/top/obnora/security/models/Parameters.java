/*
 * Holds one parameter row with its creation time and a system flag. It also holds the rules for
 * creating, updating and deleting parameters and the errors for a missing row or a key that is
 * taken.
 */
package top.obnora.security.models;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.security.SecurityConstants;

/**
 * A system parameter: a named value under a unique key.
 */
@Getter
@Setter
public class Parameters {
  private String id;
  private String name;
  private String key;
  private String value;
  private String remark;
  private LocalDateTime createAt;
  /**
   * Set from isSystem on ParametersForm.Create. ParametersForm.Update carries neither this flag
   * nor the key, so an update cannot change either.
   */
  private boolean system;

  public static class Rules {
    /**
     * No business id is given, so each rule covers the PARAMETERS entity as a whole.
     */
    public static final Rule.Constant CREATE = new Rule.Constant(SecurityConstants.MODULE, "PARAMETERS", "CREATE", None.apply());
    public static final Rule.Constant UPDATE = new Rule.Constant(SecurityConstants.MODULE, "PARAMETERS", "UPDATE", None.apply());
    public static final Rule.Constant DELETE = new Rule.Constant(SecurityConstants.MODULE, "PARAMETERS", "DELETE", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("PARAMETERS_NOT_FOUND", "parameter not found");
    public static final ErrorMessage EXIST = ErrorMessage.apply("PARAMETERS_EXIST", "the key is taken");
  }
}
