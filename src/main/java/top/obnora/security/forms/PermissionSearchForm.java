/*
 * Permission search filter with optional module, text and immutability criteria. getIsImmutable
 * keeps true, false and unset apart.
 */
package top.obnora.security.forms;

import lombok.Setter;

import top.obnora.core.AbstractOption;

@Setter
public class PermissionSearchForm {
  private String module;
  private String text;
  private Boolean isImmutable;

  public AbstractOption<Boolean> getIsImmutable() {
    return AbstractOption.apply(isImmutable);
  }

  public AbstractOption<String> getModule() {
    return AbstractOption.apply(module);
  }

  public AbstractOption<String> getText() {
    return AbstractOption.apply(text);
  }
}
