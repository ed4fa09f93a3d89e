/*
 * Composite key naming an entity within a module; apply takes module first, then entity.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class EntityPkForm {
  private String entity;
  private String module;

  public static EntityPkForm apply(String module, String entity) {
    EntityPkForm form = new EntityPkForm();
    form.setModule(module);
    form.setEntity(entity);
    return form;
  }
}
