-- Stand-in dictionary of the database server, run once by StandInServer.
create schema sys;

create view sys.all_objects as
select table_schema owner, table_name object_name,
       case table_type when 'BASE TABLE' then 'TABLE' else table_type end object_type,
       'VALID' status, 'N' editionable
  from information_schema.tables
 where table_schema not in ('INFORMATION_SCHEMA', 'SYS')
union all
select sequence_schema, sequence_name, 'SEQUENCE', 'VALID', 'N' from information_schema.sequences;

create view sys.all_tables as
select table_schema owner, table_name from information_schema.tables
 where table_type = 'BASE TABLE' and table_schema not in ('INFORMATION_SCHEMA', 'SYS');
