/*
 * User search filters. Lombok generates only setters, and every hand-written getter wraps its
 * field in an AbstractOption, so callers read each filter as an option and never as the raw field.
 */
package top.obnora.security.forms;

import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.security.SecurityConstants;

@Setter
public class UserSearchForm {
  private Long id;
  private String code;
  private String name;
  private SecurityConstants.DataStatus status;

  public AbstractOption<Long> getId() {
    return AbstractOption.apply(id);
  }

  public AbstractOption<String> getCode() {
    return AbstractOption.apply(code);
  }

  public AbstractOption<String> getName() {
    return AbstractOption.apply(name);
  }

  public AbstractOption<SecurityConstants.DataStatus> getStatus() {
    return AbstractOption.apply(status);
  }
}
