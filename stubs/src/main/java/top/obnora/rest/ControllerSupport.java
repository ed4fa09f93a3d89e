// Stand-in for the maker's library top.obnora.rest, which is not available: controller helpers.
package top.obnora.rest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.validation.BindingResult;

import top.obnora.core.ErrorMessage;

public abstract class ControllerSupport {
  private static final ErrorMessage INVALID_FIELDS = ErrorMessage.apply("BINDING_ERROR", "invalid fields");

  /**
   * Names each field that failed binding or validation, with its message.
   */
  public static final Function<BindingResult, ErrorMessage> BINDING_ERROR = result -> {
    Map<String, Object> fields = new LinkedHashMap<>();
    result.getFieldErrors().forEach(error -> fields.put(error.getField(), error.getDefaultMessage()));
    result.getGlobalErrors().forEach(error -> fields.put(error.getObjectName(), error.getDefaultMessage()));
    return INVALID_FIELDS.applyParameters(fields);
  };
}
