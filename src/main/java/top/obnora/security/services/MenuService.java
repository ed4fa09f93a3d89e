/*
 * Serves menus from MenuRepository either as the stored rows or nested into a tree. A lookup by id
 * turns an empty option into NOT_FOUND, while create, update and delete pass the repository's
 * result straight through in Right.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Right;
import top.obnora.security.forms.MenuForm;
import top.obnora.security.forms.MenuSearchForm;
import top.obnora.security.models.Menu;
import top.obnora.security.repositories.MenuRepository;

@Named
public class MenuService {
    private final MenuRepository menuRepository;

    @Inject
    public MenuService(MenuRepository menuRepository) {
        this.menuRepository = menuRepository;
    }

    /**
     * The matching menus nested under their parents; a menu whose parent is not among them is a
     * root of the result.
     */
    public AbstractEither<ErrorMessage, List<Menu>> list(MenuSearchForm searchForm) {
        List<Menu> menus = menuRepository.list(searchForm);
        // Collectors.toMap throws on a duplicate key, so each menu id must appear once in the
        // result.
        Map<Long, Menu> byId = menus.stream().collect(Collectors.toMap(Menu::getId, Function.identity()));
        // Adds every menu whose parent id is in the result to that parent's children list,
        // changing the loaded objects in place; every menu must carry a parent object, even a
        // root. Rows root(1), child(2, parent 1) and button(3, parent 2) become root, then child,
        // then button.
        menus.stream()
            .filter(menu -> byId.containsKey(menu.getParent().getId()))
            .forEach(menu -> byId.get(menu.getParent().getId()).getChildren().add(menu));
        // The second pass keeps only menus whose parent is not in the result; in that example only
        // root(1) is returned, holding the other two beneath it.
        return Right.apply(menus.stream().filter(menu -> !byId.containsKey(menu.getParent().getId())).toList());
    }

    public AbstractEither<ErrorMessage, List<Menu>> flattenList(MenuSearchForm searchForm) {
        return Right.apply(menuRepository.list(searchForm));
    }

    public AbstractEither<ErrorMessage, Menu> get(long id) {
        return menuRepository.option(id).toRight(Menu.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, Long> create(long createBy, MenuForm menuForm) {
        return Right.apply(menuRepository.create(createBy, menuForm));
    }

    public AbstractEither<ErrorMessage, Integer> update(long id, long updateBy, MenuForm menuForm) {
        return Right.apply(menuRepository.update(id, updateBy, menuForm));
    }

    public AbstractEither<ErrorMessage, Integer> delete(long id) {
        return Right.apply(menuRepository.delete(id));
    }
}
