/*
 * Permission update fields plus the module the permission belongs to.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PermissionForm extends PermissionUpdateForm {
  private String module;

}
