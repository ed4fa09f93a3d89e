/*
 * Issues a signature for a third-party app under /third-party-app. A validated JSON
 * ThirdPartyAppForm.Token goes to ThirdPartyAppFacade.generateSignature, and the result is wrapped
 * as a REST response. Unlike the session controllers, no @HWSession argument is resolved here.
 */
package top.obnora.security.controllers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.facades.ThirdPartyAppFacade;
import top.obnora.security.facades.UserFacade;
import top.obnora.security.forms.ThirdPartyAppForm;

@RestController
@RequestMapping("/third-party-app")
public class ThirdPartyAppController extends ControllerSupport {

  private final ThirdPartyAppFacade thirdPartyAppFacade;
  private final UserFacade userFacade;

  @Autowired
  public ThirdPartyAppController(ThirdPartyAppFacade thirdPartyAppFacade, UserFacade userFacade) {
    this.thirdPartyAppFacade = thirdPartyAppFacade;
    this.userFacade = userFacade;
  }

  @PostMapping("/generate-signature")
  public AbstractRestResponse generateSignature(
    HttpServletRequest request,
    HttpServletResponse response,
    @RequestBody @Valid ThirdPartyAppForm.Token form,
    BindingResult result
  ) {
    // BINDING_ERROR is reached through ControllerSupport, the same constant the other controllers
    // inherit. Invalid input returns before the facade is called.
    if (result.hasErrors()) {
      return ErrorRestResponse.apply(ControllerSupport.BINDING_ERROR.apply(result));
    }
    // Only the form reaches the facade; the request and response arguments are not passed on.
    return AbstractRestResponse.apply(thirdPartyAppFacade.generateSignature(form));
  }
}
