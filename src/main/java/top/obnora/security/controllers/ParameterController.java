/*
 * Returns the value that ParametersFacade.get produces for the key named in the request.
 */
package top.obnora.security.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.security.facades.ParametersFacade;

@RestController
@RequestMapping("/parameter")
public class ParameterController {

    private final ParametersFacade parametersFacade;

    @Autowired
    public ParameterController(ParametersFacade parametersFacade) {
        this.parametersFacade = parametersFacade;
    }

    @GetMapping("/key")
    public AbstractRestResponse get(String key) {
        return AbstractRestResponse.apply(
                parametersFacade.get(key)
        );
    }

}
