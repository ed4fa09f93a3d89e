/*
 * An entity code with a display name and the Module it belongs to; together with an operation
 * code, it forms part of a rule's key.
 */
package top.obnora.security.models;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.ErrorMessage;

@Getter
@Setter
public class Entity {
  private String entity;
  private String name;
  private Module module;

  public static class Errors {
    public static final ErrorMessage NOT_FOUND = ErrorMessage.apply("ENTITY_NOT_FOUND", "entity not found");
  }
}
