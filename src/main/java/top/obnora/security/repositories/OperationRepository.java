/*
 * Stores operations and searches them by EntityIdSearchForm, either paged with a matching count or
 * as a full list. The CurrentAssigned pair runs the same paged search and count but also takes a
 * session id as a string.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.models.Operation;

public interface OperationRepository {
    PaginationData<Operation> list(EntityIdSearchForm entityIdSearchForm, PaginationForm paginationForm);

    List<Operation> list(EntityIdSearchForm entityIdSearchForm);

    long count(EntityIdSearchForm entityIdSearchForm);

    PaginationData<Operation> listCurrentAssigned(String sessionID, EntityIdSearchForm entityIdSearchForm, PaginationForm paginationForm);

    long countCurrentAssigned(String sessionID, EntityIdSearchForm entityIdSearchForm);

    /**
     * Existence is checked by OperationPkForm, while create takes the full OperationForm.
     */
    boolean isExist(OperationPkForm form);

    long create(OperationForm form);

    Integer delete(long id);

    Integer update(long id, OperationForm form);
}
