/*
 * Creates an operation through POST /security/operation. The form is validated, and when it is
 * valid the caller's session and the form go to OperationFacade.create, whose result is returned.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.facades.OperationFacade;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/operation")
public class OperationController extends ControllerSupport {

    private final OperationFacade operationFacade;

    @Autowired
    public OperationController(OperationFacade operationFacade) {
        this.operationFacade = operationFacade;
    }

    @PostMapping
    public AbstractRestResponse create(
            @HWSession Session session,
            @Valid OperationForm operationForm,
            BindingResult result
    ) {
        // Binding or validation failures end the request here, before OperationFacade.create is
        // reached.
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        return AbstractRestResponse.apply(
                operationFacade.create(session, operationForm)
        );
    }

}
