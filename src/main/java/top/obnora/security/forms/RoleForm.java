/*
 * Role input; Bean Validation requires code and name to be non-empty, and remark is optional.
 */
package top.obnora.security.forms;

import jakarta.validation.constraints.NotEmpty;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RoleForm {
  @NotEmpty
  private String code;

  @NotEmpty
  private String name;

  private String remark;
}
