/*
 * Accepts a blacklist entry posted as a JSON body to /black_list, validates it, and passes the
 * caller's session with the user id, primary-key forms and remark read from the form to
 * BlackListFacade.create. The facade's return value becomes the response.
 */
package top.obnora.security.controllers;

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
import top.obnora.security.HWSession;
import top.obnora.security.facades.BlackListFacade;
import top.obnora.security.forms.BlackListCreateForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/black_list")
public class BlackListController extends ControllerSupport {

    private final BlackListFacade blackListFacade;

    @Autowired
    public BlackListController(BlackListFacade blackListFacade) {
        this.blackListFacade = blackListFacade;
    }


    @PostMapping
    public AbstractRestResponse create(
            @HWSession Session session,
            @Valid @RequestBody BlackListCreateForm createForm,
            BindingResult result
    ) {
        // BindingResult directly follows the @Valid body, so Spring records validation failures
        // here instead of rejecting the request. An invalid form therefore returns the binding
        // error and never reaches the facade.
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(BINDING_ERROR.apply(result));
        }
        return AbstractRestResponse.apply(
                blackListFacade.create(session, createForm.getUserId(), createForm.getPkForms(), createForm.getRemark())
        );
    }


}
