/*
 * Editable permission fields: a display name and a list of menu ids.
 */
package top.obnora.security.forms;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PermissionUpdateForm {
  private String name;

  private List<Long> menuIds;
}
