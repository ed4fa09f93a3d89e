/*
 * Exposes operation reads and writes and picks the query or the guard from the caller's session.
 * listCurrentAssigned and countCurrentAssigned share one branch: holders of Operation.Rules.READ
 * see every matching operation, and others see only what is assigned to their session. create,
 * delete and update each require their own Operation rule through ifHasPermission. group runs
 * without any session check.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.Map;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.models.Operation;
import top.obnora.security.models.Session;
import top.obnora.security.services.OperationService;
import top.obnora.security.services.SessionService;

@Named
public class OperationFacade {
    private final OperationService operationService;

    private final SessionService sessionService;

    @Inject
    public OperationFacade(OperationService operationService, SessionService sessionService) {
        this.operationService = operationService;
        this.sessionService = sessionService;
    }

    /**
     * 获取当前登录用户拥有的操作
     *
     * @param session              会话
     * @param entityIdSearchForm   查询条件
     * @param paginationForm       分页条件
     * @return 当前登录用户分配到的操作（包含无操作者被公开的操作）
     */
    public AbstractEither<ErrorMessage, PaginationData<Operation>> listCurrentAssigned(
            Session session,
            EntityIdSearchForm entityIdSearchForm,
            PaginationForm paginationForm) {
        // Callers with READ skip the assignment filter and get the unrestricted page. Everyone
        // else falls through to the session-scoped query, so a missing rule narrows the result
        // rather than failing the call.
        if (sessionService.hasPermission(session.getId(), Operation.Rules.READ)) {
            return operationService.list(entityIdSearchForm, paginationForm);
        }
        return operationService.listCurrentAssigned(
                session,
                entityIdSearchForm,
                paginationForm
        );
    }

    /**
     * 按模块和实体分类返回操作
     *
     * @param session session
     * @param entityIdSearchForm entityIdSearchForm
     * @return 操作 map
     */
    public AbstractEither<ErrorMessage, Map<String, Map<String, List<Operation>>>> group(Session session, EntityIdSearchForm entityIdSearchForm) {
        // The session parameter is not consulted here, so grouping works for any caller.
        return operationService.group(entityIdSearchForm);
    }

    /**
     * 获取所有操作
     *
     * @return 所有操作
     */
    public AbstractEither<ErrorMessage, List<Operation>> list(Session session, EntityIdSearchForm entityIdSearchForm) {
        // Unlike listCurrentAssigned, this unpaged list has no fallback: a caller without READ
        // gets the error from ifHasPermission.
        return sessionService.ifHasPermission(
                session.getId(),
                Operation.Rules.READ,
                () -> operationService.list(entityIdSearchForm)
        );
    }

    /**
     * 计算当前登录用户拥有的操作数量
     *
     * @param session              会话
     * @param entityIdSearchForm   查询条件
     * @return 当前登录用户分配到的操作（包含无操作者被公开的）的数量
     */
    public AbstractEither<ErrorMessage, Long> countCurrentAssigned(
            Session session,
            EntityIdSearchForm entityIdSearchForm) {
        // This branch must stay identical to the one in listCurrentAssigned, so that the count and
        // the paged list describe the same set.
        if (sessionService.hasPermission(session.getId(), Operation.Rules.READ)) {
            return operationService.count(entityIdSearchForm);
        }
        return operationService.countCurrentAssigned(
                session,
                entityIdSearchForm
        );
    }

    /**
     * 创建操作
     *
     * @param session session
     * @param form  表单
     * @return 创建的操作 ID
     */
    public AbstractEither<ErrorMessage, Long> create(Session session, OperationForm form) {
        // The form goes to the service unchanged, and the new operation's ID comes back on
        // success.
        return sessionService.ifHasPermission(session.getId(), Operation.Rules.CREATE, () -> operationService.create(form));
    }

    /**
     * 删除操作
     *
     * @param session session
     * @param id      ID
     * @return 删除条数
     */
    public AbstractEither<ErrorMessage, Integer> delete(Session session, long id) {
        // Deleting needs Operation.Rules.DELETE, and the service returns the number of rows
        // removed.
        return sessionService.ifHasPermission(session.getId(), Operation.Rules.DELETE, () -> operationService.delete(id));
    }

    /**
     * 修改操作
     *
     * @param session session
     * @param id      ID
     * @param form    表单
     * @return 修改条数
     */
    public AbstractEither<ErrorMessage, Integer> update(Session session, long id, OperationForm form) {
        // Updating needs Operation.Rules.UPDATE, and the result is the number of rows changed.
        return sessionService.ifHasPermission(session.getId(), Operation.Rules.UPDATE, () -> operationService.update(id, form));
    }
}
