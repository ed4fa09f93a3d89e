/*
 * Query filter with three optional criteria. Each getter wraps its nullable field with
 * AbstractOption.apply, so callers test for presence instead of checking for null.
 */
package top.obnora.security.forms;

import lombok.Setter;

import top.obnora.core.AbstractOption;

@Setter
public class BlackListQueryForm {
  private Long userId;

  private String name;

  private String mobile;

  public AbstractOption<Long> getUserId() {
    return AbstractOption.apply(userId);
  }

  public AbstractOption<String> getName() {
    return AbstractOption.apply(name);
  }

  public AbstractOption<String> getMobile() {
    return AbstractOption.apply(mobile);
  }
}
