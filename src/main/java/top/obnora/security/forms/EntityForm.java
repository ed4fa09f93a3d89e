/*
 * Describes an entity by module, code and display name. toPkForm reduces it to the key-only
 * EntityPkForm, dropping the name.
 */
package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EntityForm {
  private String module;
  private String entity;
  private String name;

  public EntityForm(String module, String code, String name) {
    this.module = module;
    // The code argument is stored as entity, which is the value toPkForm copies into the key.
    this.entity = code;
    this.name = name;
  }

  public static EntityForm apply(String module, String code, String name) {
    return new EntityForm(module, code, name);
  }

  public EntityPkForm toPkForm() {
    EntityPkForm form = new EntityPkForm();
    form.setModule(this.module);
    form.setEntity(this.entity);
    return form;
  }
}
