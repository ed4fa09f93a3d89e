// Stand-in for the maker's library top.obnora.rest, which is not available: an error reply body.
package top.obnora.rest;

import lombok.Getter;

import top.obnora.core.ErrorMessage;

/**
 * {"success":false,"error":{"code":...,"message":...,"params":...}}
 */
@Getter
public class ErrorRestResponse extends AbstractRestResponse {
  private final ErrorMessage error;

  private ErrorRestResponse(ErrorMessage error) {
    this.error = error;
  }

  public static ErrorRestResponse apply(ErrorMessage error) {
    return new ErrorRestResponse(error);
  }

  @Override
  public boolean isSuccess() {
    return false;
  }
}
