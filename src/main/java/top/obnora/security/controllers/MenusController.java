/*
 * Offers three read queries over menus, each at its own path under /security: a list, a flattened
 * list, and the menus that have a rule. These call MenuFacade.list, flattenList and hasRuleMenus
 * respectively. Each passes the caller's session and a MenuSearchForm bound from query parameters.
 */
package top.obnora.security.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.security.HWSession;
import top.obnora.security.facades.MenuFacade;
import top.obnora.security.forms.MenuSearchForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security")
public class MenusController extends ControllerSupport {

    private final MenuFacade menuFacade;

    @Autowired
    public MenusController(MenuFacade menuFacade) {
        this.menuFacade = menuFacade;
    }


    @GetMapping("/menus")
    public AbstractRestResponse list(
            @HWSession Session session,
            MenuSearchForm searchForm
    ) {
        return AbstractRestResponse.apply(
                menuFacade.list(session, searchForm)
        );
    }

    @GetMapping("/flatten_menus")
    public AbstractRestResponse flattenList(
            @HWSession Session session,
            MenuSearchForm searchForm
    ) {
        return AbstractRestResponse.apply(
                menuFacade.flattenList(session, searchForm)
        );
    }


    /**
     * The path puts has-rule before menus, giving /security/has-rule/menus rather than a path
     * nested under /security/menus.
     */
    @GetMapping("/has-rule/menus")
    public AbstractRestResponse hasRuleMenus(
                            @HWSession Session session,
                            MenuSearchForm searchForm
    ) {
        return AbstractRestResponse.apply(
                menuFacade.hasRuleMenus(session, searchForm)
        );
    }

}
