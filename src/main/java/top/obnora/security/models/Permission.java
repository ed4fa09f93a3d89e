/*
 * A named permission that belongs to one module, with its creator, its creation time and an
 * immutable flag. It also holds the rules that guard managing permissions and assigning them to
 * roles, and the errors those steps report.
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
public class Permission {
  private long id;
  private String name;
  /**
   * The rules of a permission hold operations, and Rule.Errors.MODULE_CONFLICT reports an
   * operation whose module differs from this one.
   */
  private Module module;
  /**
   * Fixed at creation through the isImmutable argument of PermissionRepository.create. IMMUTABLE
   * reports an attempt to change such a permission.
   */
  private boolean immutable;
  private User createBy;
  private LocalDateTime createAt;

  public static class Rules {
    public static final Rule.Constant CREATE = new Rule.Constant(SecurityConstants.MODULE, "PERMISSION", "CREATE", None.apply());
    public static final Rule.Constant READ = new Rule.Constant(SecurityConstants.MODULE, "PERMISSION", "READ", None.apply());
    public static final Rule.Constant UPDATE = new Rule.Constant(SecurityConstants.MODULE, "PERMISSION", "UPDATE", None.apply());
    public static final Rule.Constant DELETE = new Rule.Constant(SecurityConstants.MODULE, "PERMISSION", "DELETE", None.apply());
    /**
     * ASSIGN is a separate rule from UPDATE, so linking permissions to roles can be granted
     * without the right to edit permissions.
     */
    public static final Rule.Constant ASSIGN = new Rule.Constant(SecurityConstants.MODULE, "PERMISSION", "ASSIGN", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("PERMISSION_NOT_FOUND", "permission not found");
    public static final ErrorMessage REQUIRED = ErrorMessage.apply("PERMISSION_REQUIRED", "permission required");
    public static final ErrorMessage IMMUTABLE = ErrorMessage.apply("PERMISSION_IMMUTABLE", "the permission cannot be changed");
    public static final ErrorMessage RELATED = ErrorMessage.apply("PERMISSION_RELATED", "the permission is still in use");
    /**
     * Reported when the role already has this permission.
     */
    public static final ErrorMessage EXIST = ErrorMessage.apply("PERMISSION_EXIST", "the role has this permission already");
  }
}
