/*
 * Stores parameters: paged search with ParametersForm.Search, lookup by id or by key as an option,
 * a check for whether a key is present, and create, update and delete.
 */
package top.obnora.security.repositories;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.ParametersForm;
import top.obnora.security.models.Parameters;

public interface ParametersRepository {
    PaginationData<Parameters> list(ParametersForm.Search search, PaginationForm form);

    AbstractOption<Parameters> option(long id);

    AbstractOption<Parameters> option(String key);

    Boolean hasKey(String key);

    int delete(long id);

    long create(ParametersForm.Create form);

    long update(long id, ParametersForm.Update form);
}
