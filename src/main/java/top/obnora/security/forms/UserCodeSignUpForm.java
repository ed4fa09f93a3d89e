package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

/**
 * Signs up with a code and password, then signs in with them as a UserCodeSignInForm.
 */
@Getter
@Setter
public class UserCodeSignUpForm extends UserCodeSignInForm {
  /**
   * The only field added to those inherited from UserCodeSignInForm.
   */
  private String name;
}
