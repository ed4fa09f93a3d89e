/*
 * A module code and its display name; each Entity points back to one Module, which groups
 * entities.
 */
package top.obnora.security.models;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;

@Getter
@Setter
public class Module {
  private String module;
  private String name;

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("MODULE_NOT_FOUND", "module not found");
  }
}
