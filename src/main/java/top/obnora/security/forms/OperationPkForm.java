/*
 * Operation key: a code within an entity key that is validated in cascade.
 */
package top.obnora.security.forms;

import jakarta.validation.Valid;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OperationPkForm {
  private String code;
  @Valid
  private EntityPkForm entity;
}
