package top.obnora.security.models;

import lombok.Getter;
import lombok.Setter;

import top.obnora.security.forms.RuleForm;

/**
 * A rule that was asked about, and whether the session holds it.
 */
@Getter
@Setter
public class HasRule {
  private RuleForm rule;
  private boolean hasPermission;

  /**
   * hasPermission starts as false, so a rule is denied until it is set.
   */
  public static HasRule apply(RuleForm rule) {
    HasRule hasRule = new HasRule();
    hasRule.setRule(rule);
    return hasRule;
  }
}
