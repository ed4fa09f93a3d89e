/*
 * Wraps ModuleRepository: list and count always succeed with Right, and isExist answers directly.
 * The two ifExist overloads gate a caller's work on the module being known and return Module
 * NOT_FOUND otherwise. The supplier is called lazily, so nothing it does runs for an unknown
 * module.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.function.Supplier;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.repositories.ModuleRepository;

@Named
public class ModuleService {
    private final ModuleRepository moduleRepository;

    @Inject
    public ModuleService(ModuleRepository moduleRepository) {
        this.moduleRepository = moduleRepository;
    }

    /**
     * Module is written fully qualified because the simple name would resolve to java.lang.Module.
     */
    public AbstractEither<ErrorMessage, PaginationData<top.obnora.security.models.Module>> list(AbstractOption<String> nameLikeOption,
                                                                                              PaginationForm form) {
        return Right.apply(moduleRepository.list(nameLikeOption, form));
    }

    public AbstractEither<ErrorMessage, Long> count(AbstractOption<String> nameLikeOption) {
        return Right.apply(moduleRepository.count(nameLikeOption));
    }

    public boolean isExist(String module) {
        return moduleRepository.isExist(module);
    }

    /**
     * Runs the supplier only when the module exists; otherwise NOT_FOUND.
     */
    public <T> AbstractEither<ErrorMessage, T> ifExist(String module, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (moduleRepository.isExist(module)) {
            return supplier.get();
        }
        return Left.apply(top.obnora.security.models.Module.Errors.NOT_FOUND);
    }

    /**
     * An empty option skips the check and runs the supplier.
     */
    public <T> AbstractEither<ErrorMessage, T> ifExist(AbstractOption<String> moduleOption, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        // Delegates to the string overload, so the check and its NOT_FOUND error live in one
        // place.
        if (moduleOption.isDefined()) {
            return ifExist(moduleOption.get(), supplier);
        }
        return supplier.get();
    }
}
