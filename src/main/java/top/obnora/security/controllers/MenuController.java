/*
 * Handles single-menu operations under /security/menu: create by POST, update by PUT /{id}, read
 * by GET /{id} and delete by DELETE /{id}. Every handler passes the caller's session, obtained
 * through the HWSession annotation, to MenuFacade, together with the id or form it needs. Create
 * and update share MenuForm, read from a JSON body and validated first; when validation fails they
 * answer with the binding error and leave the facade uncalled. Read and delete take only the path
 * id and have no validation step.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.facades.MenuFacade;
import top.obnora.security.forms.MenuForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/menu")
public class MenuController extends ControllerSupport {

    private final MenuFacade menuFacade;

    @Autowired
    public MenuController(MenuFacade menuFacade) {
        this.menuFacade = menuFacade;
    }

    @PostMapping
    public AbstractRestResponse create(
            @HWSession Session session,
            @Valid @RequestBody MenuForm form, BindingResult bindingResult
    ) {
        // bindingResult only holds errors because it directly follows the @Valid form; without it
        // Spring would reject an invalid body before this method runs.
        if (bindingResult.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(bindingResult)
            );
        }
        return AbstractRestResponse.apply(
                menuFacade.create(session, form)
        );
    }

    /**
     * id is a primitive long, so a path segment that is not a number fails conversion in Spring
     * before the method is entered.
     */
    @PutMapping("/{id}")
    public AbstractRestResponse update(
            @HWSession Session session,
            @PathVariable long id,
            @Valid @RequestBody MenuForm form,
            BindingResult bindingResult
    ) {
        if (bindingResult.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(bindingResult)
            );
        }
        return AbstractRestResponse.apply(
                menuFacade.update(session, id, form)
        );
    }

    @GetMapping("/{id}")
    public AbstractRestResponse get(
            @HWSession Session session,
            @PathVariable long id
    ) {
        return AbstractRestResponse.apply(
                menuFacade.get(session, id)
        );
    }

    @DeleteMapping("/{id}")
    public AbstractRestResponse delete(
            @HWSession Session session,
            @PathVariable long id
    ) {
        return AbstractRestResponse.apply(
                menuFacade.delete(session,id)
        );
    }

}
