DROP VIEW IF EXISTS `roles_rules_view`;
DROP TABLE IF EXISTS `user`, `module`, `entity`, `operation`, `menu`, `permission`, `rule`, `role`, `role_hierarchy`, `ssd`,
  `roles_permissions`, `users_roles`, `session`, `sessions_roles`, `black_list`, `parameters`, `third_party_app`;
