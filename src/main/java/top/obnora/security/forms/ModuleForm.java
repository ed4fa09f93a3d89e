/*
 * Pairs a module code with its display name; apply is a static factory equivalent to the
 * constructor.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ModuleForm {
  private String code;
  private String name;


  public ModuleForm(String code, String name) {
    this.code = code;
    this.name = name;
  }

  public static ModuleForm apply(String code, String name) {
    return new ModuleForm(code, name);
  }
}
