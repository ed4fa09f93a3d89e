/*
 * Stores entities keyed by EntityPkForm. Listing is paged and filtered by an optional name pattern
 * and an optional module. count takes the same two filters as list, so a page and its total are
 * computed over the same rows.
 */
package top.obnora.security.repositories;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.EntityForm;
import top.obnora.security.forms.EntityPkForm;
import top.obnora.security.models.Entity;

public interface EntityRepository {
    boolean isExist(EntityPkForm form);

    long create(EntityForm form);

    PaginationData<Entity> list(AbstractOption<String> nameLikeOption, AbstractOption<String> moduleOption, PaginationForm form);

    long count(AbstractOption<String> nameLikeOption, AbstractOption<String> moduleOption);
}
