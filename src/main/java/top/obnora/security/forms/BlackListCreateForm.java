/*
 * Mutable form carrying a user id, a list of operation keys and a remark.
 */
package top.obnora.security.forms;

import jakarta.validation.constraints.Min;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BlackListCreateForm {
  /**
   * The field is primitive, so an unset id stays 0 and fails this minimum of 1.
   */
  @Min(1)
  private long userId;

  private List<OperationPkForm> pkForms;

  private String remark;
}
