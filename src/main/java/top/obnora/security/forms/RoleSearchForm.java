/*
 * Role search filter with optional code, name and status criteria. Each getter reads its field
 * through AbstractOption, so a caller can skip any criterion left unset.
 */
package top.obnora.security.forms;

import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.security.SecurityConstants;

@Setter
public class RoleSearchForm {
  private String code;
  private String name;
  private SecurityConstants.DataStatus status;

  public AbstractOption<String> getName() {
    return AbstractOption.apply(name);
  }

  public AbstractOption<String> getCode() {
    return AbstractOption.apply(code);
  }

  public AbstractOption<SecurityConstants.DataStatus> getStatus() {
    return AbstractOption.apply(status);
  }
}
