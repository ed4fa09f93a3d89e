/*
 * Stores modules. The startup seed calls isExist with SECURITY to decide whether to run. list and
 * count share the optional name filter, so a page and its total match.
 */
package top.obnora.security.repositories;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.ModuleForm;

public interface ModuleRepository {
    boolean isExist(String module);

    long create(ModuleForm form);

    PaginationData<top.obnora.security.models.Module> list(AbstractOption<String> nameLikeOption, PaginationForm form);

    long count(AbstractOption<String> nameLikeOption);
}
