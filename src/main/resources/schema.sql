CREATE TABLE IF NOT EXISTS `user` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `code` VARCHAR(64),
  `name` VARCHAR(128),
  `email` VARCHAR(128),
  `mobile` VARCHAR(32),
  `gender` VARCHAR(16),
  `birth` DATE,
  `portrait` VARCHAR(512),
  `status` VARCHAR(16) DEFAULT 'ENABLE',
  `password` VARCHAR(128),
  `create_at` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `create_by` BIGINT,
  `update_at` DATETIME,
  `update_by` BIGINT
);

CREATE TABLE IF NOT EXISTS `module` (
  `module` VARCHAR(64) PRIMARY KEY,
  `name` VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS `entity` (
  `module` VARCHAR(64),
  `entity` VARCHAR(64),
  `name` VARCHAR(128),
  PRIMARY KEY (`module`, `entity`)
);

CREATE TABLE IF NOT EXISTS `operation` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `code` VARCHAR(64),
  `name` VARCHAR(128),
  `entity` VARCHAR(64),
  `module` VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS `menu` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(128),
  `parent_id` BIGINT,
  `sort` INT,
  `router` VARCHAR(256),
  `component` VARCHAR(256),
  `type` VARCHAR(16),
  `module` VARCHAR(64),
  `entity` VARCHAR(64),
  `operate_code` VARCHAR(64),
  `icon` VARCHAR(128),
  `is_hidden` BOOLEAN DEFAULT FALSE,
  `status` VARCHAR(16),
  `create_by` BIGINT,
  `create_at` DATETIME,
  `update_by` BIGINT,
  `update_at` DATETIME,
  `remark` VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS `permission` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(128),
  `module` VARCHAR(64),
  `is_immutable` BOOLEAN DEFAULT FALSE,
  `create_at` DATETIME,
  `create_by` BIGINT
);

CREATE TABLE IF NOT EXISTS `rule` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `permission_id` BIGINT,
  `module` VARCHAR(64),
  `entity` VARCHAR(64),
  `entity_business_id` VARCHAR(64),
  `operation_code` VARCHAR(64),
  `create_at` DATETIME
);

CREATE TABLE IF NOT EXISTS `role` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `code` VARCHAR(64),
  `name` VARCHAR(128),
  `status` VARCHAR(16) DEFAULT 'ENABLE',
  `remark` VARCHAR(512),
  `create_at` DATETIME,
  `create_by` BIGINT
);

CREATE TABLE IF NOT EXISTS `role_hierarchy` (
  `upper_role_id` BIGINT,
  `lower_role_id` BIGINT,
  `depth` INT,
  `create_at` DATETIME,
  `create_by` BIGINT
);

CREATE TABLE IF NOT EXISTS `ssd` (
  `this_role_id` BIGINT,
  `that_role_id` BIGINT,
  `create_at` DATETIME,
  `create_by` BIGINT
);

CREATE TABLE IF NOT EXISTS `roles_permissions` (
  `role_id` BIGINT,
  `permission_id` BIGINT,
  `assign_at` DATETIME,
  `assign_by` BIGINT
);

CREATE TABLE IF NOT EXISTS `users_roles` (
  `user_id` BIGINT,
  `role_id` BIGINT,
  `assign_at` DATETIME,
  `assign_by` BIGINT
);

CREATE TABLE IF NOT EXISTS `session` (
  `id` VARCHAR(64) PRIMARY KEY,
  `user_id` BIGINT,
  `secret` VARCHAR(128),
  `app` VARCHAR(64),
  `account` VARCHAR(32),
  `client` VARCHAR(512),
  `ip` VARCHAR(64),
  `expire_time` VARCHAR(32),
  `create_at` DATETIME,
  `is_disabled` BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS `sessions_roles` (
  `session_id` VARCHAR(64),
  `role_id` BIGINT
);

CREATE TABLE IF NOT EXISTS `black_list` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `user_id` BIGINT,
  `module` VARCHAR(64),
  `entity` VARCHAR(64),
  `operation_code` VARCHAR(64),
  `create_at` DATETIME,
  `create_by` BIGINT,
  `remark` VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS `parameters` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(128),
  `key` VARCHAR(128),
  `value` VARCHAR(1024),
  `remark` VARCHAR(512),
  `create_at` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `is_system` BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS `third_party_app` (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `platform` VARCHAR(64),
  `app_id` VARCHAR(128),
  `app_secret` VARCHAR(256),
  `create_at` DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE VIEW IF NOT EXISTS `roles_rules_view` AS
  SELECT rp.`role_id`, r.`module`, r.`entity`, r.`operation_code`, r.`entity_business_id`
  FROM `roles_permissions` rp JOIN `rule` r ON rp.`permission_id` = r.`permission_id`;
