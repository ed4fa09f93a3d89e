/*
 * Holds one blacklist row with its creator and creation time, the rule that guards creating
 * entries, and the messages for a missing entry and for a match.
 */
package top.obnora.security.models;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.security.SecurityConstants;

/**
 * Blocks one user from one operation.
 */
@Getter
@Setter
public class BlackList {
  private User user;
  private String module;
  private String entity;
  /**
   * Together with module and entity, this names the blocked operation, the same three parts that
   * make up a Rule.Constant.
   */
  private String operationCode;
  private String remark;
  private User createBy;
  private LocalDateTime createAt;

  public static class Rules {
    /**
     * The rule has no business id, so the check asks for CREATE on the BLACK_LIST entity as a
     * whole.
     */
    public static final Rule.Constant CREATE = new Rule.Constant(SecurityConstants.MODULE, "BLACK_LIST", "CREATE", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("BLACK_LIST_NOT_FOUND", "black list entry not found");
    public static final ErrorMessage HITED = ErrorMessage.apply("BLACK_LIST_HITED", "the user is black-listed for this operation");
  }
}
