/*
 * Declares a single check of a session id against a rule constant.
 */
package top.obnora.security.repositories;

import top.obnora.security.models.Rule;

public interface RolesRulesRepository {
    boolean hasPermission(String sessionID, Rule.Constant constant);
}
