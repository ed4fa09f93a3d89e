/*
 * A role identified by its code, with a status, a remark, its creator and one attached Permission.
 * Its rules cover creating, reading, updating, deleting, assigning, enabling and disabling roles,
 * plus SSD_WRITE. Its errors cover a missing role, a duplicate role and a role that conflicts with
 * one the user already holds.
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
public class Role {
  private long id;
  /**
   * The key that RoleRepository.option(String) and the startup seed use to look up a role.
   */
  private String code;
  private String name;
  private SecurityConstants.DataStatus status;
  private String remark;
  private User createBy;
  private LocalDateTime createAt;
  private Permission permission;

  public static class Rules {
    public static final Rule.Constant CREATE = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "CREATE", None.apply());
    public static final Rule.Constant READ = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "READ", None.apply());
    public static final Rule.Constant UPDATE = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "UPDATE", None.apply());
    public static final Rule.Constant DELETE = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "DELETE", None.apply());
    /**
     * ASSIGN guards giving a role to a user, as the seed does for the first administrator through
     * UsersRolesService.
     */
    public static final Rule.Constant ASSIGN = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "ASSIGN", None.apply());
    public static final Rule.Constant SSD_WRITE = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "SSD_WRITE", None.apply());
    /**
     * ENABLE and DISABLE are separate rules, so a user can be granted one without the other. They
     * match RoleRepository.enable and disabled.
     */
    public static final Rule.Constant ENABLE = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "ENABLE", None.apply());
    public static final Rule.Constant DISABLE = new Rule.Constant(SecurityConstants.MODULE, "ROLE", "DISABLE", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("ROLE_NOT_FOUND", "role not found");
    public static final ErrorMessage EXIST = ErrorMessage.apply("ROLE_EXIST", "the role exists already");
    public static final ErrorMessage INCOMPATIBILITY = ErrorMessage.apply("ROLE_INCOMPATIBILITY", "the role excludes a role that the user holds");
  }
}
