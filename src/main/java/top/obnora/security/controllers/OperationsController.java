/*
 * Answers read queries about operations under /security/operations, each scoped by an
 * EntityIdSearchForm and the caller's session. It offers a full list, a grouped view, and a
 * paginated list and count of what is currently assigned. Each handler checks its BindingResult,
 * returns the binding error when it holds errors, and otherwise forwards to the matching
 * OperationFacade method. The paged list and its count sit at /current_assigned and
 * /current_assigned/count and take the same search form, so a client can pair them.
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
import top.obnora.security.HWSession;
import top.obnora.security.facades.OperationFacade;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/operations")
public class OperationsController extends ControllerSupport {

    private final OperationFacade operationFacade;

    @Autowired
    public OperationsController(OperationFacade operationFacade) {
        this.operationFacade = operationFacade;
    }


    @GetMapping("/current_assigned")
    public AbstractRestResponse list(
            @HWSession Session session,
            @Valid EntityIdSearchForm entityIdSearchForm,
            @Valid PaginationForm paginationForm,
            BindingResult result
    ) {
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        // listCurrentAssigned receives the session, the search form and the paging form, in that
        // order.
        return AbstractRestResponse.apply(
                operationFacade.listCurrentAssigned(session, entityIdSearchForm, paginationForm)
        );
    }

    /**
     * The unpaged list takes only the search form, so the facade receives no paging values here.
     */
    @GetMapping
    public AbstractRestResponse data(
            @HWSession Session session,
            @Valid EntityIdSearchForm entityIdSearchForm,
            BindingResult result
    ) {
        // On failure the binding error goes back and no facade method runs.
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        return AbstractRestResponse.apply(
                operationFacade.list(session, entityIdSearchForm)
        );
    }


    /**
     * It uses the same input and validation as data; only the facade method differs, group instead
     * of list.
     */
    @GetMapping("/group")
    public AbstractRestResponse dataGroup(
            @HWSession Session session,
            @Valid EntityIdSearchForm entityIdSearchForm,
            BindingResult result
    ) {
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        return AbstractRestResponse.apply(
                operationFacade.group(session, entityIdSearchForm)
        );
    }


    /**
     * The count receives the same search form as the paged list but no paging values, so one set
     * of filter parameters can serve both requests.
     */
    @GetMapping("/current_assigned/count")
    public AbstractRestResponse count(
            @HWSession Session session,
            @Valid EntityIdSearchForm entityIdSearchForm,
            BindingResult result
    ) {
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        return AbstractRestResponse.apply(
                operationFacade.countCurrentAssigned(session, entityIdSearchForm)
        );
    }
}
