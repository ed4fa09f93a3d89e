/*
 * Declares session storage: creating a session for a user from a form and a secret, which returns
 * a string id, paged search, lookup by id, and disabling one session or all of a user's.
 */
package top.obnora.security.repositories;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.SessionForm;
import top.obnora.security.forms.SessionQueryForm;
import top.obnora.security.models.Session;

public interface SessionRepository {
    String create(long userId, SessionForm sessionForm, String secret);

    PaginationData<Session> list(SessionQueryForm queryForm, PaginationForm paginationForm);

    AbstractOption<Session> option(String sessionId);

    long disable(String sessionId);

    long disableByUser(long userId);
}
