/*
 * Exposes two POST endpoints under /external/user; each binds the JSON request body to a
 * CodesForm, passes it to the matching UserService method and wraps the returned value with
 * AbstractRestResponse.apply.
 */
package top.obnora.security.api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.security.forms.CodesForm;
import top.obnora.security.services.UserService;

@RestController
@RequestMapping("/external/user")
public class UserApiController extends ControllerSupport {

    /**
     * Set once through constructor injection and shared by both endpoints.
     */
    private final UserService userService;

    @Autowired
    public UserApiController(UserService userService) {
        this.userService = userService;
    }

    /**
     * Resolves to /external/user/enable.
     */
    @PostMapping("enable")
    public AbstractRestResponse enable(@RequestBody CodesForm codesForm) {
        return AbstractRestResponse.apply(userService.enable(codesForm));
    }

    /**
     * Resolves to /external/user/disabled.
     */
    @PostMapping("disabled")
    public AbstractRestResponse disabled(@RequestBody CodesForm codesForm) {
        return AbstractRestResponse.apply(userService.disabled(codesForm));
    }
}
