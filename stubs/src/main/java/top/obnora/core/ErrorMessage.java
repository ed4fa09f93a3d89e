// Stand-in for the maker's library top.obnora.core, which is not available: an error for callers.
package top.obnora.core;

import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * An error code with its message and optional parameters. The apply methods return a copy that
 * carries the given parameters, so shared constants stay unchanged.
 */
@Getter
public class ErrorMessage {
  private final String code;
  private final String message;
  private final Object params;

  private ErrorMessage(String code, String message, Object params) {
    this.code = code;
    this.message = message;
    this.params = params;
  }

  public static ErrorMessage apply(String code, String message) {
    return new ErrorMessage(code, message, null);
  }

  public ErrorMessage applyParameter(String key, Object value) {
    return new ErrorMessage(code, message, Map.of(key, value));
  }

  public ErrorMessage applyParameters(Map<String, Object> parameters) {
    return new ErrorMessage(code, message, parameters);
  }

  public ErrorMessage apply(List<?> parameters) {
    return new ErrorMessage(code, message, parameters);
  }
}
