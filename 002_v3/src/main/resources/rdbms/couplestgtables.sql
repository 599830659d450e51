-- Restores the integrity checks of the host's database after the tables are rewritten.
SET REFERENTIAL_INTEGRITY TRUE;
