-- Lifts the integrity checks of the host's database while the tables are rewritten.
SET REFERENTIAL_INTEGRITY FALSE;
