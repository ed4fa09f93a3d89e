/*
 * Blacklists chosen permission operations for one user. Before anything is written, create checks
 * that the caller's session holds BlackList.Rules.CREATE, then hands the work to BlackListService.
 * The only state is the two injected services.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.models.BlackList;
import top.obnora.security.models.Session;
import top.obnora.security.services.BlackListService;
import top.obnora.security.services.SessionService;

@Named
public class BlackListFacade {

    private final BlackListService blackListService;

    private final SessionService sessionService;

    @Inject
    public BlackListFacade(BlackListService blackListService, SessionService sessionService) {
        this.blackListService = blackListService;
        this.sessionService = sessionService;
    }

    /**
     * 创建黑名单封禁指定用户的指定权限
     *
     * @param session     会话
     * @param userId      用户 ID
     * @param pkForms     权限操作组合
     * @param remark      备注
     * @return 被封禁的权限 ID 列表
     */
    public AbstractEither<ErrorMessage, int[]> create(Session session, long userId, List<OperationPkForm> pkForms, String remark) {
        // The permission check uses the session id. The caller's own user id, not the target
        // userId, is passed to the service as the acting user. The service runs only inside the
        // supplier, so a caller who fails the check writes nothing.
        return sessionService.ifHasPermission(
                session.getId(),
                BlackList.Rules.CREATE,
                () -> blackListService.create(session.getUserId(), userId, pkForms, remark)
        );
    }

}
