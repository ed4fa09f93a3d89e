/*
 * Sign-in input: code and password must be non-empty and app only non-null, while uuid and captcha
 * carry no constraints.
 */
package top.obnora.security.forms;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserCodeSignInForm {
  @NotEmpty
  private String code;

  @NotNull
  private String app;

  @NotEmpty
  private String password;

  private String uuid;

  private String captcha;
}
