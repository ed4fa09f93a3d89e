package top.obnora.security.models;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;

/**
 * Grants one operation (module / entity / operation code) to a permission, optionally on one
 * business id of the entity.
 */
@Getter
@Setter
public class Rule {
  private long id;
  private Permission permission;
  private Operation operation;
  /**
   * Empty when the grant is not tied to one business id of the entity.
   */
  private AbstractOption<String> entityBusinessId;
  private LocalDateTime createAt;

  /**
   * The operation that a check asks for: module, entity, operation code and optional business id.
   */
  @Getter
  public static class Constant {
    private final String module;
    private final String entity;
    private final String operationCode;
    private final AbstractOption<String> entityBusinessId;

    /**
     * All four fields are final and the class has only getters, so one instance can be shared as a
     * static constant.
     */
    public Constant(String module, String entity, String operationCode, AbstractOption<String> entityBusinessId) {
      this.module = module;
      this.entity = entity;
      this.operationCode = operationCode;
      this.entityBusinessId = entityBusinessId;
    }
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("RULE_NOT_FOUND", "rule not found");
    /**
     * Raised when a rule's operation and its permission name different modules.
     */
    public static final ErrorMessage MODULE_CONFLICT = ErrorMessage.apply("RULE_MODULE_CONFLICT", "the operation's module differs from the permission's");
    public static final ErrorMessage DUPLICATE = ErrorMessage.apply("RULE_DUPLICATE", "the permission has this rule already");
  }
}
