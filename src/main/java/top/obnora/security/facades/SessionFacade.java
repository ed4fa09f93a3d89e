/*
 * Exposes session administration and permission queries on top of SessionService. Disabling a
 * session by id and listing sessions are passed as suppliers to ifHasPermission, together with the
 * caller's session id and a Session.Rules constant. The one-argument disable and both permission
 * queries call the service directly. The answers to permission queries are wrapped in Right here,
 * not returned by the service as an Either.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Right;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.forms.RuleSearchForm;
import top.obnora.security.forms.SessionQueryForm;
import top.obnora.security.models.HasRule;
import top.obnora.security.models.Session;
import top.obnora.security.services.SessionService;

@Named
public class SessionFacade {
    private final SessionService sessionService;

    @Inject
    public SessionFacade(SessionService sessionService) {
        this.sessionService = sessionService;
    }

    public AbstractEither<ErrorMessage, Long> disable(Session session, String id) {
        // The id parameter names the target session, while session.getId() identifies the caller
        // whose rights are checked.
        return this.sessionService.ifHasPermission(session.getId(), Session.Rules.DISABLE, () -> this.sessionService.disable(id));
    }

    public AbstractEither<ErrorMessage, PaginationData<Session>> list(Session session, SessionQueryForm queryForm, PaginationForm paginationForm) {
        return this.sessionService.ifHasPermission(session.getId(), Session.Rules.READ, () -> this.sessionService.list(queryForm, paginationForm));
    }

    public AbstractEither<ErrorMessage, Long> disable(Session session) {
        return this.sessionService.disable(session);
    }

    public AbstractEither<ErrorMessage, Boolean> hasPermission(Session session, RuleForm ruleForm) {
        // The form is turned into a rule constant with toConstant() before the check, so the
        // service receives that constant rather than the form.
        return Right.apply(this.sessionService.hasPermission(session.getId(), ruleForm.toConstant()));
    }

    public AbstractEither<ErrorMessage, List<HasRule>> hasPermissions(Session session, RuleSearchForm ruleSearchForm) {
        return Right.apply(this.sessionService.hasPermissions(session.getId(), ruleSearchForm.getRuleForms()));
    }
}
