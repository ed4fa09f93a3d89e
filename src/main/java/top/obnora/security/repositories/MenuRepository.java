/*
 * Stores menus: search listing, lookup by id as an option, and create, update and delete, where
 * create and update record the id of the acting user.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.core.AbstractOption;
import top.obnora.security.forms.MenuForm;
import top.obnora.security.forms.MenuSearchForm;
import top.obnora.security.models.Menu;

public interface MenuRepository {
    List<Menu> list(MenuSearchForm searchForm);

    AbstractOption<Menu> option(long id);

    Long create(long createBy, MenuForm menuForm);

    int update(long id, long updateBy, MenuForm menuForm);

    int delete(long id);
}
