/*
 * Mutable holder for an array of boxed ids, whose elements may be null.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class IdsForm {
  private Long[] ids;
}
