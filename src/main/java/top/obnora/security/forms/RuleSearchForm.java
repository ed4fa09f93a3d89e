/*
 * Wraps a list of rule forms submitted together.
 */
package top.obnora.security.forms;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class RuleSearchForm {
  private List<RuleForm> ruleForms;
}
