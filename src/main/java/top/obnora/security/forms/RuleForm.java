/*
 * Carries one rule: a permission id, an operation key and an optional entity business id. It can
 * be built empty for property setting, from a Rule.Constant, or from an Operation model.
 * toConstant converts it back into a Rule.Constant.
 */
package top.obnora.security.forms;

import jakarta.validation.Valid;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.Operation;
import top.obnora.security.models.Rule;

public class RuleForm {
  private long permissionID;
  /**
   * Stored as nullable text; getEntityBusinessID wraps it in an option, and toConstant passes that
   * option on.
   */
  private String entityBusinessID;
  @Valid
  private OperationPkForm operation;

  public RuleForm() {
  }

  public RuleForm(long permissionID, Rule.Constant constant) {
    OperationPkForm operationPkForm = new OperationPkForm();
    EntityPkForm entityPkForm = new EntityPkForm();
    entityPkForm.setEntity(constant.getEntity());
    entityPkForm.setModule(constant.getModule());
    operationPkForm.setEntity(entityPkForm);
    operationPkForm.setCode(constant.getOperationCode());

    this.operation = operationPkForm;
    this.permissionID = permissionID;
    // orNull unwraps the constant's optional business id and stores null when it is absent.
    this.entityBusinessID = constant.getEntityBusinessId().orNull();
  }

  public RuleForm(long permissionID, Operation operation) {
    OperationPkForm operationPkForm = new OperationPkForm();
    EntityPkForm entityPkForm = new EntityPkForm();
    entityPkForm.setEntity(operation.getEntity().getEntity());
    entityPkForm.setModule(operation.getEntity().getModule().getModule());
    operationPkForm.setEntity(entityPkForm);
    operationPkForm.setCode(operation.getCode());

    this.operation = operationPkForm;
    this.permissionID = permissionID;
    // An Operation supplies no business id, so the field is set to null explicitly.
    this.entityBusinessID = null;
  }

  public long getPermissionID() {
    return permissionID;
  }

  public void setPermissionID(long permissionID) {
    this.permissionID = permissionID;
  }

  public AbstractOption<String> getEntityBusinessID() {
    return AbstractOption.apply(entityBusinessID);
  }

  public void setEntityBusinessID(String entityBusinessID) {
    this.entityBusinessID = entityBusinessID;
  }

  public OperationPkForm getOperation() {
    return operation;
  }

  public void setOperation(OperationPkForm operation) {
    this.operation = operation;
  }

  /**
   * Needs operation and its entity key to be set; a form left without them throws
   * NullPointerException here.
   */
  public Rule.Constant toConstant() {
    return new Rule.Constant(
        operation.getEntity().getModule(),
        operation.getEntity().getEntity(),
        operation.getCode(),
        this.getEntityBusinessID()
    );
  }
}
