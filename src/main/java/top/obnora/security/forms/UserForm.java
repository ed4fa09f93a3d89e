/*
 * User input that includes a password. The hand-written getGender takes the place of Lombok's
 * getter, so only gender comes back wrapped in an AbstractOption.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.User;

@Getter
@Setter
public class UserForm {
  private String code;
  private String name;
  private String email;
  private String mobile;
  private String password;
  private String portrait;
  private User.Gender gender;

  public AbstractOption<User.Gender> getGender() {
    return AbstractOption.apply(gender);
  }
}
