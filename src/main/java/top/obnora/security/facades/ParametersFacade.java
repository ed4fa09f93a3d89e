package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.ParametersForm;
import top.obnora.security.models.Parameters;
import top.obnora.security.models.Session;
import top.obnora.security.services.ParametersService;
import top.obnora.security.services.SessionService;

/**
 * Writes need the matching Parameters rule. list and both get overloads take no session and check
 * nothing.
 */
@Named
public class ParametersFacade {

    private final ParametersService parametersService;

    private final SessionService sessionService;

    @Inject
    public ParametersFacade(ParametersService parametersService, SessionService sessionService) {
        this.parametersService = parametersService;
        this.sessionService = sessionService;
    }

    /**
     * 创建新的参数项
     *
     * @param session session
     * @param form    表单信息
     * @return 影响行数
     */
    public AbstractEither<ErrorMessage, Long> create(Session session, ParametersForm.Create form) {
        // The rule check runs before the form reaches the service. When it fails, the service is
        // never called.
        return sessionService.ifHasPermission(
                session.getId(),
                Parameters.Rules.CREATE,
                () -> parametersService.create(form)
        );
    }

    /**
     * 返回参数列表
     *
     * @param search 搜索条件
     * @param form   分页表单
     * @return 参数列表
     */
    public AbstractEither<ErrorMessage, PaginationData<Parameters>> list(ParametersForm.Search search, PaginationForm form) {
        // Not guarded by any rule, so any caller can page through parameters.
        return parametersService.list(search, form);
    }

    /**
     * 获取单个参数
     *
     * @param id id
     * @return 参数项
     */
    public AbstractEither<ErrorMessage, Parameters> get(long id) {
        // Looks up by numeric ID. The String overload below looks up by key.
        return parametersService.get(id);
    }

    /**
     * 获取单个参数
     *
     * @param key 键名
     * @return 参数项
     */
    public AbstractEither<ErrorMessage, Parameters> get(String key) {
        return parametersService.get(key);
    }

    /**
     * 更新参数项
     *
     * @param session session
     * @param id      id
     * @param form    表单
     * @return 影响行数
     */
    public AbstractEither<ErrorMessage, Long> update(Session session, Long id, ParametersForm.Update form) {
        // UPDATE is checked before the service runs. The id is boxed, and it is passed through
        // without any null check here.
        return sessionService.ifHasPermission(
                session.getId(),
                Parameters.Rules.UPDATE,
                () -> parametersService.update(id, form)
        );
    }

    /**
     * 根据 id 列表删除参数项
     *
     * @param session session
     * @param ids     ids
     * @return 影响行数
     */
    public AbstractEither<ErrorMessage, Integer> delete(Session session, IdsForm ids) {
        // IdsForm allows several parameters to be deleted in one call, and all of them fall under
        // a single DELETE check.
        return sessionService.ifHasPermission(
                session.getId(),
                Parameters.Rules.DELETE,
                () -> parametersService.delete(ids)
        );
    }

}
