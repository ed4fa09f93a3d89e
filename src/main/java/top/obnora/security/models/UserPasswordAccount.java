package top.obnora.security.models;

import lombok.Getter;
import lombok.Setter;

/**
 * Signs in with the user's code and a password, kept as a BCrypt hash.
 */
@Getter
@Setter
public class UserPasswordAccount extends AbstractUserAccount {
  /**
   * Holds the BCrypt hash, so checks must use a BCrypt match, not string equality.
   */
  private String password;
}
