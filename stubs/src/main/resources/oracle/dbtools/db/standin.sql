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

-- Privileges of the current user: DBA for an admin, else the roles and object rights granted.
create view sys.session_roles as
select 'DBA' role from information_schema.users where user_name = current_user and is_admin
union all
select grantedrole from information_schema.rights where grantee = current_user and grantedrole is not null;

create view sys.user_tab_privs as
select table_name, rights privilege from information_schema.rights
 where grantee = current_user and table_name is not null;

grant select on sys.session_roles, sys.user_tab_privs, sys.all_objects, sys.all_tables to public;

-- The instance and the AWR repository: snapshots and the statistics taken at each.
create view sys.v$database as select 1 dbid, upper(database()) name from dual;

create view sys.v$instance as select lower(database()) instance_name, 1 instance_number from dual;

create table sys.dba_hist_snapshot (snap_id number primary key, dbid number, instance_number number,
    begin_interval_time timestamp, end_interval_time timestamp, snap_level varchar2(10));

create table sys.dba_hist_sysstat (snap_id number, stat_name varchar2(64), "VALUE" number);

create schema dbms_workload_repository;

create alias dbms_workload_repository.create_snapshot for 'oracle.dbtools.db.StandInServer.createSnapshot';

create alias dbms_workload_repository.awr_report_html for 'oracle.dbtools.db.StandInServer.awrReportHtml';

create alias dbms_workload_repository.awr_report_text for 'oracle.dbtools.db.StandInServer.awrReportText';
