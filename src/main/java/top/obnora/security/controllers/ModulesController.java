/*
 * Provides read-only module queries under /security/modules: a paginated list and a count, both
 * filtered by an optional name pattern. The raw query parameter, null when absent, is wrapped with
 * AbstractOption before it reaches ModuleFacade. Only the list takes and validates a
 * PaginationForm; the count call receives no paging values at all.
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
import top.obnora.security.facades.ModuleFacade;

/**
 * 模块管理
 */
@RestController
@RequestMapping("/security/modules")
public class ModulesController extends ControllerSupport {

    private final ModuleFacade moduleFacade;

    @Autowired
    public ModulesController(ModuleFacade moduleFacade) {
        this.moduleFacade = moduleFacade;
    }


    @GetMapping
    public AbstractRestResponse list(
            @RequestParam(required = false) String nameLikeOption,
            @Valid PaginationForm form, BindingResult result) {
        // result pairs with the PaginationForm, the argument just before it. When the paging
        // values fail validation, the binding error is returned and no query is made.
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(BINDING_ERROR.apply(result));
        }
        return AbstractRestResponse.apply(
                moduleFacade.list(
                        AbstractOption.apply(nameLikeOption),
                        form
                )
        );
    }

    @GetMapping("/count")
    public AbstractRestResponse count(
            @RequestParam(required = false) String nameLikeOption
    ) {
        return AbstractRestResponse.apply(
                moduleFacade.count(
                        AbstractOption.apply(nameLikeOption)
                )
        );
    }

}
