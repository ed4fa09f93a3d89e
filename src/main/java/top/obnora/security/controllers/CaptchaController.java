/*
 * Serves GET /captcha by returning whatever CaptchaService.get produces, wrapped in
 * AbstractRestResponse; it takes no input and no session.
 */
package top.obnora.security.controllers;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.security.services.CaptchaService;

@RestController
@RequestMapping("/captcha")
public class CaptchaController extends ControllerSupport {


    private final CaptchaService captchaService;

    public CaptchaController(CaptchaService captchaService) {
        this.captchaService = captchaService;
    }

    @GetMapping
    public AbstractRestResponse captcha() {
        // get is called once for each request, and the controller keeps no state apart from the
        // service.
        return AbstractRestResponse.apply(captchaService.get());
    }
}
