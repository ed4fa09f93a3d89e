package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.models.Entity;
import top.obnora.security.services.EntityService;

/**
 * Read-only pass-through to EntityService. No session is taken, so no rule is checked here.
 */
@Named
public class EntityFacade {

    private final EntityService entityService;

    @Inject
    public EntityFacade(EntityService entityService) {
        this.entityService = entityService;
    }


    /**
     * 获取所有 Entity
     *
     * @param nameLikeOption    搜索的 name 关键字
     * @param moduleOption      搜索的 module 关键字
     * @param form              分页表单
     * @return 分页数据
     */
    public AbstractEither<ErrorMessage, PaginationData<Entity>> list(AbstractOption<String> nameLikeOption,
                                                            AbstractOption<String> moduleOption,
                                                            PaginationForm form) {
        // Uses the same name and module filters as count, so a page and its total stay consistent.
        return entityService.list(nameLikeOption, moduleOption, form);
    }


    /**
     * 获取所有 Entity 的数量
     *
     * @param nameLikeOption    搜索的 name 关键字
     * @param moduleOption      搜索的 module 关键字
     * @return 符合搜索条件的数量
     */
    public AbstractEither<ErrorMessage, Long> count(AbstractOption<String> nameLikeOption,
                                            AbstractOption<String> moduleOption) {
        // Callers should pass the same options as list, or the total will not match the pages.
        return entityService.count(nameLikeOption, moduleOption);
    }

}
