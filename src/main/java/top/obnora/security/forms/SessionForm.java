/*
 * Session fields: app, account type, client, ip, and an expire time kept as an unparsed string.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

import top.obnora.security.models.AbstractUserAccount;

@Getter
@Setter
public class SessionForm {
  private String app;
  private AbstractUserAccount.Type account;
  private String client;
  private String ip;
  private String expireTime;
}
