package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.security.forms.MenuForm;
import top.obnora.security.forms.MenuSearchForm;
import top.obnora.security.models.Menu;
import top.obnora.security.models.Session;
import top.obnora.security.services.MenuService;
import top.obnora.security.services.SessionService;

/**
 * All menu writes and the searchable lists need the matching Menu rule. hasRuleMenus and get do
 * not check any rule.
 */
@Named
public class MenuFacade {
    private final MenuService menuService;
    private final SessionService sessionService;

    @Inject
    public MenuFacade(MenuService menuService, SessionService sessionService) {
        this.menuService = menuService;
        this.sessionService = sessionService;
    }

    /**
     * 返回所有的菜单
     *
     * @return 所有符合条件的
     */
    public AbstractEither<ErrorMessage, List<Menu>> list(Session session, MenuSearchForm searchForm) {
        return sessionService.ifHasPermission(
                session.getId(),
                Menu.Rules.READ,
                () -> menuService.list(searchForm)
        );
    }

    /**
     * 返回所有匹配的菜单
     *
     * @param session 会话
     * @param searchForm 搜索表单
     * @return 所有符合条件的
     */
    public AbstractEither<ErrorMessage, List<Menu>> flattenList(Session session, MenuSearchForm searchForm) {
        // Same READ rule as list. The service returns the menus as a flat list.
        return sessionService.ifHasPermission(
                session.getId(),
                Menu.Rules.READ,
                () -> menuService.flattenList(searchForm)
        );
    }

    /**
     * 返回所有当前用户拥有的菜单权限
     *
     * @param session 会话
     * @param searchForm 搜索表单
     */
    public AbstractEither<ErrorMessage, List<Menu>> hasRuleMenus(Session session, MenuSearchForm searchForm) {
        // Mutates the caller's form. The service then scopes the result to this session's menus,
        // which is why no READ rule is required.
        searchForm.setSessionId(session.getId());
        // Uses list, not flattenList, so the shape matches list().
        return menuService.list(searchForm);
    }

    /**
     * 创建菜单
     *
     * @param session 会话
     * @param menuForm 菜单表单
     * @return 创建的菜单 ID
     */
    public AbstractEither<ErrorMessage, Long> create(Session session, MenuForm menuForm) {
        return sessionService.ifHasPermission(
                session.getId(),
                Menu.Rules.CREATE,
                () -> menuService.create(session.getUserId(), menuForm)
        );
    }

    /**
     * 更新菜单
     *
     * @param session 会话
     * @param id 菜单 ID
     * @param menuForm 菜单表单
     * @return 更新的菜单数量
     */
    public AbstractEither<ErrorMessage, Integer> update(Session session, long id, MenuForm menuForm) {
        return sessionService.ifHasPermission(
                session.getId(),
                Menu.Rules.UPDATE,
                () -> menuService.update(id, session.getUserId(), menuForm)
        );
    }

    /**
     * 获取指定 ID 菜单
     *
     * @param session 会话
     * @param id 菜单 ID
     * @return 菜单
     */
    public AbstractEither<ErrorMessage, Menu> get(Session session, long id) {
        // Not wrapped in ifHasPermission. Any session that reaches here gets the menu.
        return menuService.get(id);
    }

    /**
     * 删除菜单
     *
     * @param session 会话
     * @param id 菜单 ID
     * @return 删除的菜单数量
     */
    public AbstractEither<ErrorMessage, Integer> delete(Session session, long id) {
        return sessionService.ifHasPermission(
                session.getId(),
                Menu.Rules.DELETE,
                () -> menuService.delete(id)
        );
    }
}
