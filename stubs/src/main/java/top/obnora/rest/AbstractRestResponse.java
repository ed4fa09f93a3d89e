// Stand-in for the maker's library top.obnora.rest, which is not available: a JSON reply body.
package top.obnora.rest;

import lombok.Getter;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;

/**
 * The body of every reply: {"success":true,"data":...} for a value, or an {@link ErrorRestResponse}
 * for an error.
 */
public abstract class AbstractRestResponse {

  public abstract boolean isSuccess();

  public static AbstractRestResponse apply(AbstractEither<ErrorMessage, ?> either) {
    return either.fold(ErrorRestResponse::apply, DataRestResponse::new);
  }

  @Getter
  public static class DataRestResponse extends AbstractRestResponse {
    private final Object data;

    DataRestResponse(Object data) {
      this.data = data;
    }

    @Override
    public boolean isSuccess() {
      return true;
    }
  }
}
