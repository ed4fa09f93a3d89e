/*
 * Session query filter on app, account type and user id. Each getter wraps its nullable field in
 * AbstractOption so unset criteria can be told apart.
 */
package top.obnora.security.forms;

import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.AbstractUserAccount;

@Setter
public class SessionQueryForm {
  private String app;
  private AbstractUserAccount.Type account;
  private Long userId;

  public AbstractOption<String> getApp() {
    return AbstractOption.apply(this.app);
  }

  public AbstractOption<AbstractUserAccount.Type> getAccount() {
    return AbstractOption.apply(this.account);
  }

  public AbstractOption<Long> getUserId() {
    return AbstractOption.apply(this.userId);
  }
}
