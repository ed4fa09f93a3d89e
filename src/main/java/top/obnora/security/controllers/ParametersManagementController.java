/*
 * Lists parameters under /management/parameters, filtered by a search form and split into pages.
 * Binding or validation errors in the pagination form become an error response before the facade
 * is called.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.repository.PaginationForm;
import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.facades.ParametersFacade;
import top.obnora.security.forms.ParametersForm;

@RestController
@RequestMapping("/management/parameters")
public class ParametersManagementController extends ControllerSupport {
    private final ParametersFacade parametersFacade;

    @Autowired
    public ParametersManagementController(ParametersFacade parametersFacade) {
        this.parametersFacade = parametersFacade;
    }

    @GetMapping
    public AbstractRestResponse list(ParametersForm.Search search, @Valid PaginationForm form, BindingResult result) {
        // BindingResult must directly follow the @Valid PaginationForm so that Spring records its
        // errors here instead of throwing. Only the pagination form is validated; the search form
        // is not.
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(BINDING_ERROR.apply(result));
        }
        return AbstractRestResponse.apply(this.parametersFacade.list(search, form));
    }
}
