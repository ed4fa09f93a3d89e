/*
 * Exposes single-parameter management over HTTP under /management/parameter. Each handler passes
 * its inputs to the shared ParametersFacade and wraps the result with AbstractRestResponse.apply.
 * Create, update and delete also pass the Session bound to the @HWSession argument, while both
 * lookups take none.
 */
package top.obnora.security.controllers;

import org.springframework.beans.factory.annotation.Autowired;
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
import top.obnora.security.HWSession;
import top.obnora.security.facades.ParametersFacade;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.ParametersForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/management/parameter")
public class ParameterManagementController extends ControllerSupport {
    /**
     * The only collaborator, injected once through the constructor and used by every handler.
     */
    private final ParametersFacade parametersFacade;

    @Autowired
    public ParameterManagementController(ParametersFacade parametersFacade) {
        this.parametersFacade = parametersFacade;
    }

    @PostMapping
    public AbstractRestResponse create(@HWSession Session session, @RequestBody ParametersForm.Create form) {
        return AbstractRestResponse.apply(this.parametersFacade.create(session, form));
    }

    @GetMapping("/{id}")
    public AbstractRestResponse get(@PathVariable long id) {
        return AbstractRestResponse.apply(this.parametersFacade.get(id));
    }

    /**
     * The literal /key path is matched ahead of the /{id} pattern, so "key" is not parsed as an
     * id. The unannotated key is bound from the query string, as in GET
     * /management/parameter/key?key=x.
     */
    @GetMapping("/key")
    public AbstractRestResponse get(String key) {
        return AbstractRestResponse.apply(this.parametersFacade.get(key));
    }

    @PutMapping("/{id}")
    public AbstractRestResponse update(@HWSession Session session, @PathVariable Long id, @RequestBody ParametersForm.Update form) {
        return AbstractRestResponse.apply(this.parametersFacade.update(session, id, form));
    }

    /**
     * The ids to remove arrive in the body of the DELETE request as an IdsForm, not in the path.
     */
    @DeleteMapping
    public AbstractRestResponse delete(@HWSession Session session, @RequestBody IdsForm idsForm) {
        return AbstractRestResponse.apply(this.parametersFacade.delete(session, idsForm));
    }
}
