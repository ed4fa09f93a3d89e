package top.obnora.security;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.core.AbstractOption;
import top.obnora.core.Right;
import top.obnora.rest.AbstractRestResponse;
import top.obnora.security.models.Session;

/**
 * A handler whose session is optional, as the request guard allows; answers whether it got one.
 */
@RestController
public class OptionalSessionController {
  @GetMapping("/test/optional_session")
  public AbstractRestResponse optionalSession(@HWSession AbstractOption<Session> session) {
    // The data is true only when a session was resolved for the request.
    return AbstractRestResponse.apply(Right.apply(session.isDefined()));
  }
}
