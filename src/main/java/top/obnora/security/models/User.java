/*
 * A user with profile fields, a status, a free-form meta map, and the user's roles and blacklist
 * entries, plus the rules and errors of user management and sign-in.
 */
package top.obnora.security.models;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.security.SecurityConstants;

@Getter
@Setter
public class User {
  private long id;
  private String code;
  private String name;
  /**
   * Email and mobile are options, unlike the plain code. EMAIL_EXIST and MOBILE_EXIST report a
   * value that is already taken.
   */
  private AbstractOption<String> email;
  private AbstractOption<String> mobile;
  private Gender gender;
  private String portrait;
  private String birth;
  private SecurityConstants.DataStatus status;
  private LocalDateTime createAt;
  private LocalDateTime updateAt;
  /**
   * Extra fields keyed by name. SecurityConfiguration provides a separate ResultMap<Long> bean for
   * extra fields per user id.
   */
  private Map<String, Object> meta;
  private List<Role> roles;
  private List<BlackList> blacklist;

  public enum Gender {
    MALE,
    FEMALE,
    /**
     * The constant names are used as written by name() and valueOf, so renaming UN_KNOW changes
     * every value matched against it.
     */
    UN_KNOW,
  }

  public static class Rules {
    public static final Rule.Constant READ = new Rule.Constant(SecurityConstants.MODULE, "USER", "READ", None.apply());
    public static final Rule.Constant WRITE = new Rule.Constant(SecurityConstants.MODULE, "USER", "WRITE", None.apply());
    /**
     * Changing whether a user is disabled has its own rule apart from WRITE, so it can be granted
     * on its own.
     */
    public static final Rule.Constant UPDATE_IS_DISABLED = new Rule.Constant(SecurityConstants.MODULE, "USER", "UPDATE_IS_DISABLED", None.apply());
    public static final Rule.Constant RESET_PASSWORD = new Rule.Constant(SecurityConstants.MODULE, "USER", "RESET_PASSWORD", None.apply());
    /**
     * Signing in is modelled as an operation of USER, so it is granted and checked like any other
     * rule.
     */
    public static final Rule.Constant SIGN_IN = new Rule.Constant(SecurityConstants.MODULE, "USER", "SIGN_IN", None.apply());
  }

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("USER_NOT_FOUND", "user not found");
    public static final ErrorMessage CODE_EXIST = ErrorMessage.apply("USER_CODE_EXIST", "the code is taken");
    public static final ErrorMessage MOBILE_EXIST = ErrorMessage.apply("USER_MOBILE_EXIST", "the mobile number is taken");
    public static final ErrorMessage EMAIL_EXIST = ErrorMessage.apply("USER_EMAIL_EXIST", "the email is taken");
    public static final ErrorMessage OLD_PASSWORD_INCORRECT = ErrorMessage.apply("USER_OLD_PASSWORD_INCORRECT", "the old password is incorrect");
    public static final ErrorMessage ACCOUNT_DISABLED = ErrorMessage.apply("USER_ACCOUNT_DISABLED", "the account is disabled");
    /**
     * One message covers both an unknown account and a wrong password, so the response does not
     * show which of the two failed.
     */
    public static final ErrorMessage INCORRECT_ACCOUNT_OR_PASSWORD = ErrorMessage.apply("USER_INCORRECT_ACCOUNT_OR_PASSWORD", "incorrect account or password");
    public static final ErrorMessage STATUS_CONFLICT = ErrorMessage.apply("USER_STATUS_CONFLICT", "the user is not enabled");
  }
}
