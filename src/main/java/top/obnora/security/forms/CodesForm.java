/*
 * Mutable holder for a single array of string codes.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class CodesForm {
  private String[] codes;
}
