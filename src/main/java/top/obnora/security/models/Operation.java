/*
 * An operation code on one Entity, which in turn belongs to a Module. Module, entity and operation
 * code are the three parts that a Rule.Constant names. The four rules guard reading, creating,
 * updating and deleting operations in the security module.
 */
package top.obnora.security.models;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.security.SecurityConstants;

@Getter
@Setter
public class Operation {
  private String code;
  private String name;
  private Entity entity;

  public static class Rules {
    /**
     * No business id is given, so each rule covers the OPERATION entity as a whole.
     */
    public static final Rule.Constant READ = new Rule.Constant(SecurityConstants.MODULE, "OPERATION", "READ", None.apply());
    public static final Rule.Constant CREATE = new Rule.Constant(SecurityConstants.MODULE, "OPERATION", "CREATE", None.apply());
    public static final Rule.Constant UPDATE = new Rule.Constant(SecurityConstants.MODULE, "OPERATION", "UPDATE", None.apply());
    public static final Rule.Constant DELETE = new Rule.Constant(SecurityConstants.MODULE, "OPERATION", "DELETE", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("OPERATION_NOT_FOUND", "operation not found");
  }
}
