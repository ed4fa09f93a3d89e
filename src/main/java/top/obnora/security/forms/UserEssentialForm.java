/*
 * User profile fields without a password. The hand-written getGender takes the place of the Lombok
 * getter, so gender is read back wrapped in an AbstractOption.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.User;

@Getter
@Setter
public class UserEssentialForm {
  private String code;
  private String name;
  private String portrait;
  private String mobile;
  private String email;
  private User.Gender gender;

  public AbstractOption<User.Gender> getGender() {
    return AbstractOption.apply(gender);
  }
}
