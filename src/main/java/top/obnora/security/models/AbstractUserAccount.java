package top.obnora.security.models;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import top.obnora.security.SecurityConstants;

/**
 * A way for a user to sign in.
 */
@Getter
@Setter
public abstract class AbstractUserAccount {
  /**
   * userId is a primitive long, so an unset id reads as 0, never null.
   */
  private long userId;
  private String name;
  private SecurityConstants.DataStatus status;
  private LocalDateTime createAt;

  public enum Type {
    PASSWORD,
  }
}
