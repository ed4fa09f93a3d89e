/*
 * Subtype of RoleForm that adds no fields or methods.
 */
package top.obnora.security.forms;

public class RoleUpdateForm extends RoleForm {
}
