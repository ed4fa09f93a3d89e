/*
 * Menu input form filled through Lombok setters and read through plain getters. Only the linked
 * operation is read as an option.
 */
package top.obnora.security.forms;

import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.security.SecurityConstants;
import top.obnora.security.models.Menu;

@Setter
public class MenuForm {
  private String name;
  /**
   * This field is primitive, so an absent parent arrives as 0 rather than null.
   */
  private long parentId;
  private int sort;
  private String route;
  private String component;
  private Menu.Type type;
  private OperationPkForm operationPkForm;
  private boolean hidden;
  private String icon;
  private SecurityConstants.DataStatus status;
  private String remark;

  public String getName() {
    return name;
  }

  public long getParentId() {
    return parentId;
  }

  public int getSort() {
    return sort;
  }

  public String getRoute() {
    return route;
  }

  public String getComponent() {
    return component;
  }

  /**
   * Only this field is wrapped, so a menu with no linked operation reads as empty. The other
   * reference getters return raw values, which may be null.
   */
  public AbstractOption<OperationPkForm> getOperationPkForm() {
    return AbstractOption.apply(operationPkForm);
  }

  public boolean isHidden() {
    return hidden;
  }

  public String getIcon() {
    return icon;
  }

  public String getRemark() {
    return remark;
  }

  public Menu.Type getType() {
    return type;
  }

  public SecurityConstants.DataStatus getStatus() {
    return status;
  }
}
