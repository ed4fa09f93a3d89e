/*
 * Fronts ThirdPartyAppService for creating, reading, changing, deleting, listing and signing
 * third-party app records. Create, update and delete pass their service call as a supplier to
 * SessionService.ifHasPermission, along with the caller's session id and the matching
 * ThirdPartyApp.Rules constant. get, pageList and generateSignature call the app service directly.
 * Signature generation has its own gate, ifExistByAppIdAndSecret, which receives the same token
 * form as the supplier it wraps.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.ThirdPartyAppForm;
import top.obnora.security.models.Session;
import top.obnora.security.models.ThirdPartyApp;
import top.obnora.security.services.SessionService;
import top.obnora.security.services.ThirdPartyAppService;

@Named
public class ThirdPartyAppFacade {
    private final ThirdPartyAppService thirdPartyAppService;
    private final SessionService sessionService;

    @Inject
    public ThirdPartyAppFacade(ThirdPartyAppService thirdPartyAppService, SessionService sessionService) {
        this.thirdPartyAppService = thirdPartyAppService;
        this.sessionService = sessionService;
    }

    // is this session user have permission
    public AbstractEither<ErrorMessage, Long> create(Session session, ThirdPartyAppForm.Create form) {
        // The permission check is keyed on session.getId(), while the new record is given
        // session.getUserId(), so the check and the user passed to create come from different
        // fields of the same session.
        return this.sessionService.ifHasPermission(session.getId(), ThirdPartyApp.Rules.CREATE, () -> this.thirdPartyAppService.create(session.getUserId(), form));
    }

    public AbstractEither<ErrorMessage, ThirdPartyApp> get(long id) {
        return this.thirdPartyAppService.get(id);
    }

    // is this session user have permission
    public AbstractEither<ErrorMessage, Long> update(Session session, Long id, ThirdPartyAppForm.Update form) {
        return this.sessionService.ifHasPermission(session.getId(), ThirdPartyApp.Rules.UPDATE, () -> this.thirdPartyAppService.update(session.getUserId(), id, form));
    }

    // is this session user have permission
    public AbstractEither<ErrorMessage, Integer> delete(Session session, IdsForm ids) {
        // Returns an Integer where create and update return a Long, and the IdsForm is handed to
        // the service unchanged.
        return this.sessionService.ifHasPermission(session.getId(), ThirdPartyApp.Rules.DELETE, () -> this.thirdPartyAppService.delete(ids));
    }

    public AbstractEither<ErrorMessage, PaginationData<ThirdPartyApp>> pageList(Session session, ThirdPartyAppForm.Search form,
                                                                                PaginationForm paginationForm) {
        return this.thirdPartyAppService.pageList(form, paginationForm);
    }

    public AbstractEither<ErrorMessage, String> generateSignature(ThirdPartyAppForm.Token form) {
        // The form is read twice: once by the existence check on app id and secret, and once by
        // the signature step inside its supplier.
        return this.thirdPartyAppService.ifExistByAppIdAndSecret(form, () -> this.thirdPartyAppService.generateSignature(form));
    }
}
