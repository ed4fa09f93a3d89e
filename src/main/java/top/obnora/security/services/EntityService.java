/*
 * Thin service over EntityRepository. list and count take optional name and module filters and
 * always wrap the repository result in Right, so they never give a Left, while isExist answers
 * directly without wrapping. OperationService passes isExist to its search forms to check their
 * entity part.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Right;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.EntityPkForm;
import top.obnora.security.models.Entity;
import top.obnora.security.repositories.EntityRepository;

@Named
public class EntityService {
    private final EntityRepository entityRepository;

    @Inject
    public EntityService(EntityRepository entityRepository) {
        this.entityRepository = entityRepository;
    }

    /**
     * Passing the same two options to count gives the total behind a page.
     */
    public AbstractEither<ErrorMessage, PaginationData<Entity>> list(AbstractOption<String> nameLikeOption,
                                                                     AbstractOption<String> moduleOption,
                                                                     PaginationForm form) {
        return Right.apply(entityRepository.list(nameLikeOption, moduleOption, form));
    }

    public AbstractEither<ErrorMessage, Long> count(AbstractOption<String> nameLikeOption,
                                                    AbstractOption<String> moduleOption) {
        return Right.apply(entityRepository.count(nameLikeOption, moduleOption));
    }

    public boolean isExist(EntityPkForm form) {
        return entityRepository.isExist(form);
    }
}
