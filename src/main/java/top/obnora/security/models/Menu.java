/*
 * A node of the menu tree. Each item is a menu or a button, may point to a full parent Menu,
 * collects its children, and is ordered by sort. It may be tied to one Operation and carries
 * creation and update audit fields. Its four rules cover reading, creating, updating and deleting
 * menus in the security module.
 */
package top.obnora.security.models;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.security.SecurityConstants;

@Getter
@Setter
public class Menu {
  private long id;
  private String name;
  private Menu parent;
  private int sort;
  private String route;
  private String component;
  private Type type;
  private Operation operation;
  private boolean hidden;
  private SecurityConstants.DataStatus status;
  private String icon;
  private User createBy;
  private LocalDateTime createAt;
  private User updateBy;
  private LocalDateTime updateAt;
  private String remark;
  /**
   * Starts empty rather than null, so children can be appended right after construction while the
   * tree is built.
   */
  private List<Menu> children = new ArrayList<>();

  public enum Type {
    MENU,
    BUTTON,
  }

  public static class Rules {
    /**
     * No business id is given, so each of these rules covers the MENU entity as a whole.
     */
    public static final Rule.Constant READ = new Rule.Constant(SecurityConstants.MODULE, "MENU", "READ", None.apply());
    public static final Rule.Constant CREATE = new Rule.Constant(SecurityConstants.MODULE, "MENU", "CREATE", None.apply());
    public static final Rule.Constant UPDATE = new Rule.Constant(SecurityConstants.MODULE, "MENU", "UPDATE", None.apply());
    public static final Rule.Constant DELETE = new Rule.Constant(SecurityConstants.MODULE, "MENU", "DELETE", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("MENU_NOT_FOUND", "menu not found");
  }
}
