/*
 * Forwards module searches and counts straight to ModuleService and adds no session or permission
 * check of its own. list and count take the same name filter, so a count matches the total across
 * all pages of the list.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.services.ModuleService;

@Named
public class ModuleFacade {

    private final ModuleService moduleService;

    @Inject
    public ModuleFacade(ModuleService moduleService) {
        this.moduleService = moduleService;
    }


    /**
     * 获取所有 Module
     *
     * @param nameLikeOption    搜索的 name 关键字
     * @param form              分页表单
     * @return 分页数据
     */
    public AbstractEither<ErrorMessage, PaginationData<top.obnora.security.models.Module>> list(AbstractOption<String> nameLikeOption,
                                                            PaginationForm form) {
        // An empty nameLikeOption is passed on unchanged, and the service decides what an absent
        // filter means.
        return moduleService.list(nameLikeOption, form);
    }


    /**
     * 获取所有 Module 的数量
     *
     * @param nameLikeOption    搜索的 name 关键字
     * @return 符合搜索条件的数量
     */
    public AbstractEither<ErrorMessage, Long> count(AbstractOption<String> nameLikeOption) {
        return moduleService.count(nameLikeOption);
    }

}
