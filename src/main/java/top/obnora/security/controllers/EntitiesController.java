/*
 * Exposes two read-only queries over entities under /security/entities: a paginated list and a
 * count. Both take the same two optional filters, a name pattern and a module, wrap each with
 * AbstractOption and hand them to EntityFacade. Only the list also takes a PaginationForm, which
 * is validated before any query runs, so a client can send identical filter values to both calls.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationForm;
import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.facades.EntityFacade;

/**
 * 实体管理
 */
@RestController
@RequestMapping("/security/entities")
public class EntitiesController extends ControllerSupport {

    private final EntityFacade entityFacade;

    @Autowired
    public EntitiesController(EntityFacade entityFacade) {
        this.entityFacade = entityFacade;
    }


    @GetMapping
    public AbstractRestResponse list(
            @RequestParam(required = false) String nameLikeOption,
            @RequestParam(required = false) String moduleOption,
            @Valid PaginationForm form,
            BindingResult result) {
        // Only paging errors land here, because Spring pairs the BindingResult with the
        // PaginationForm just before it. On error the facade is not called.
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(BINDING_ERROR.apply(result));
        }
        // Both filters are optional query parameters and are null when absent; they go to
        // AbstractOption.apply as received.
        return AbstractRestResponse.apply(
                entityFacade.list(
                        AbstractOption.apply(nameLikeOption),
                        AbstractOption.apply(moduleOption),
                        form
                )
        );
    }

    @GetMapping("/count")
    public AbstractRestResponse count(
            @RequestParam(required = false) String nameLikeOption,
            @RequestParam(required = false) String moduleOption) {
        // Neither pagination nor validation applies here; the two filters go straight to the
        // facade.
        return AbstractRestResponse.apply(
                entityFacade.count(
                        AbstractOption.apply(nameLikeOption),
                        AbstractOption.apply(moduleOption)
                )
        );
    }


}
