/*
 * Menu search filter whose four criteria, including session id and permission id, are each
 * optional and returned wrapped in AbstractOption. This lets a caller apply only the filters that
 * were set.
 */
package top.obnora.security.forms;

import lombok.Setter;

import top.obnora.core.AbstractOption;

@Setter
public class MenuSearchForm {
  private String name;
  private Long parentId;
  private String sessionId;
  private Long permissionId;

  public AbstractOption<Long> getPermissionId() {
    return AbstractOption.apply(this.permissionId);
  }

  public AbstractOption<String> getName() {
    return AbstractOption.apply(this.name);
  }

  public AbstractOption<Long> getParentId() {
    return AbstractOption.apply(this.parentId);
  }

  public AbstractOption<String> getSessionId() {
    return AbstractOption.apply(this.sessionId);
  }
}
