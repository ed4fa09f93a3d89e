/*
 * Read methods send an EntityIdSearchForm through the private ifValid, which lets the form test
 * its module with ModuleService and its entity with EntityService, and runs the query only when
 * both pass. Write methods pass the repository result straight through in Right. group builds on
 * the unpaged list, and ifExist gates a caller's work on an operation key.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.models.Operation;
import top.obnora.security.models.Session;
import top.obnora.security.repositories.OperationRepository;

/**
 * Service for operations. Each search form is checked with ifValid before the query uses it.
 */
@Named
public class OperationService {
    private final OperationRepository operationRepository;
    private final ModuleService moduleService;
    private final EntityService entityService;

    @Inject
    public OperationService(OperationRepository operationRepository, ModuleService moduleService, EntityService entityService) {
        this.operationRepository = operationRepository;
        this.moduleService = moduleService;
        this.entityService = entityService;
    }

    public AbstractEither<ErrorMessage, PaginationData<Operation>> list(EntityIdSearchForm entityIdSearchForm, PaginationForm paginationForm) {
        return ifValid(entityIdSearchForm, () -> Right.apply(operationRepository.list(entityIdSearchForm, paginationForm)));
    }

    public AbstractEither<ErrorMessage, List<Operation>> list(EntityIdSearchForm entityIdSearchForm) {
        return ifValid(entityIdSearchForm, () -> Right.apply(operationRepository.list(entityIdSearchForm)));
    }

    public AbstractEither<ErrorMessage, Long> count(EntityIdSearchForm entityIdSearchForm) {
        return ifValid(entityIdSearchForm, () -> Right.apply(operationRepository.count(entityIdSearchForm)));
    }

    /**
     * The operations that the session's roles have rules on.
     */
    public AbstractEither<ErrorMessage, PaginationData<Operation>> listCurrentAssigned(Session session, EntityIdSearchForm entityIdSearchForm, PaginationForm paginationForm) {
        // Only the session's id reaches the repository.
        return ifValid(entityIdSearchForm, () -> Right.apply(operationRepository.listCurrentAssigned(session.getId(), entityIdSearchForm, paginationForm)));
    }

    public AbstractEither<ErrorMessage, Long> countCurrentAssigned(Session session, EntityIdSearchForm entityIdSearchForm) {
        return ifValid(entityIdSearchForm, () -> Right.apply(operationRepository.countCurrentAssigned(session.getId(), entityIdSearchForm)));
    }

    /**
     * The operations grouped by module code, then by entity code.
     */
    public AbstractEither<ErrorMessage, Map<String, Map<String, List<Operation>>>> group(EntityIdSearchForm entityIdSearchForm) {
        // Both levels use LinkedHashMap, so modules and entities keep the order of the list;
        // operations SECURITY/USER/READ, SECURITY/MENU/READ and SECURITY/USER/EXPORT give SECURITY
        // → {USER: [READ, EXPORT], MENU: [READ]}.
        return list(entityIdSearchForm).map(operations -> operations.stream().collect(Collectors.groupingBy(
            operation -> operation.getEntity().getModule().getModule(), LinkedHashMap::new,
            Collectors.groupingBy(operation -> operation.getEntity().getEntity(), LinkedHashMap::new, Collectors.toList()))));
    }

    public AbstractEither<ErrorMessage, Long> create(OperationForm form) {
        return Right.apply(operationRepository.create(form));
    }

    public AbstractEither<ErrorMessage, Integer> update(long id, OperationForm form) {
        return Right.apply(operationRepository.update(id, form));
    }

    public AbstractEither<ErrorMessage, Integer> delete(long id) {
        return Right.apply(operationRepository.delete(id));
    }

    /**
     * The supplier runs only when an operation matches the key; otherwise the result is Operation
     * NOT_FOUND.
     */
    public <T> AbstractEither<ErrorMessage, T> ifExist(OperationPkForm form, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (operationRepository.isExist(form)) {
            return supplier.get();
        }
        return Left.apply(Operation.Errors.NOT_FOUND);
    }

    private <T> AbstractEither<ErrorMessage, T> ifValid(EntityIdSearchForm entityIdSearchForm, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        // The business-id check always answers true, so only the module and the entity are tested
        // against storage. The tests in ModuleOperationTest expect the module to be tested first:
        // entity=USER with no module gives the module error, and a business id with only a module
        // gives the entity error.
        return entityIdSearchForm.ifValid(moduleService::isExist, entityService::isExist, entityBusinessId -> true, supplier);
    }
}
