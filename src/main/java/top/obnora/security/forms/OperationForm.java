/*
 * Describes an operation by code, name, module and entity. It can be built empty for property
 * setting or from a Rule.Constant, and toPkForm reduces it to an OperationPkForm.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

import top.obnora.security.models.Rule;

@Setter
@Getter
public class OperationForm {
  private String code;

  private String name;

  private String module;
  private String entity;

  public OperationForm() {
  }

  /**
   * Copies the module, entity and operation code from the constant; any business id the constant
   * holds is not kept.
   */
  public OperationForm(Rule.Constant constant, String name) {
    this.module = constant.getModule();
    this.entity = constant.getEntity();
    this.code = constant.getOperationCode();
    this.name = name;
  }

  public static OperationForm apply(Rule.Constant constant, String name) {
    return new OperationForm(constant, name);
  }

  /**
   * Builds a new nested entity key on each call, leaving out the name.
   */
  public OperationPkForm toPkForm() {
    OperationPkForm form = new OperationPkForm();
    EntityPkForm entity = new EntityPkForm();
    entity.setModule(this.module);
    entity.setEntity(this.entity);
    form.setEntity(entity);
    form.setCode(this.code);
    return form;
  }
}
