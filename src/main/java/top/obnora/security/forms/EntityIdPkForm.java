/*
 * Extends the module-and-entity key with a numeric business id that picks one record of that
 * entity.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EntityIdPkForm extends EntityPkForm {
  private long entityId;

  /**
   * The entityBusinessId argument is stored in the entityId field.
   */
  public static EntityIdPkForm apply(String module, String entity, long entityBusinessId) {
    EntityIdPkForm form = new EntityIdPkForm();
    form.setModule(module);
    form.setEntity(entity);
    form.setEntityId(entityBusinessId);
    return form;
  }
}
