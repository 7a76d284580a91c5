-- Stand-in dictionary of the database server, run once by StandInServer.
create schema sys;

create view sys.all_objects as
select t.table_schema owner, t.table_name object_name,
       case t.table_type when 'BASE TABLE' then 'TABLE' else t.table_type end object_type,
       coalesce(v.status, 'VALID') status, case when v.table_name is null then 'N' else 'Y' end editionable
  from information_schema.tables t
  left join information_schema.views v on v.table_schema = t.table_schema and v.table_name = t.table_name
 where t.table_schema not in ('INFORMATION_SCHEMA', 'SYS')
union all
select sequence_schema, sequence_name, 'SEQUENCE', 'VALID', 'N' from information_schema.sequences;

create view sys.dba_objects as select * from sys.all_objects;

create view sys.all_tab_comments as
select table_schema owner, table_name, table_type, remarks comments from information_schema.tables
 where table_schema not in ('INFORMATION_SCHEMA', 'SYS');

create view sys.dba_tab_comments as select * from sys.all_tab_comments;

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

grant select on sys.session_roles, sys.user_tab_privs, sys.all_objects, sys.all_tables, sys.all_tab_comments to public;

-- The instance and the AWR repository: snapshots and the statistics taken at each.
create view sys.v$database as select 1 dbid, upper(database()) name from dual;

create view sys.v$instance as select lower(database()) instance_name, 1 instance_number, '23.5.0.0.0' version from dual;

create table sys.dba_hist_snapshot (snap_id number primary key, dbid number, instance_number number,
    begin_interval_time timestamp, end_interval_time timestamp, snap_level varchar2(10));

create table sys.dba_hist_sysstat (snap_id number, stat_name varchar2(64), "VALUE" number);

create schema dbms_workload_repository;

create alias dbms_workload_repository.create_snapshot for 'oracle.dbtools.db.StandInServer.createSnapshot';

create alias dbms_workload_repository.awr_report_html for 'oracle.dbtools.db.StandInServer.awrReportHtml';

create alias dbms_workload_repository.awr_report_text for 'oracle.dbtools.db.StandInServer.awrReportText';

-- The JSON duality view dictionary: views, their tables, columns and links, filled by whoever
-- defines a duality view. Flags are YES or NO.
create table sys.dba_json_duality_views (view_owner varchar2(128), view_name varchar2(128),
    json_column_name varchar2(128), root_table_owner varchar2(128), root_table_name varchar2(128),
    allow_insert varchar2(3), allow_update varchar2(3), allow_delete varchar2(3), read_only varchar2(3), json_schema clob);

create table sys.dba_json_duality_view_tabs (view_owner varchar2(128), view_name varchar2(128),
    table_owner varchar2(128), table_name varchar2(128), table_number number(10), parent_table_number number(10),
    relationship varchar2(10), allow_insert varchar2(3), allow_update varchar2(3), allow_delete varchar2(3),
    where_clause varchar2(4000));

create table sys.dba_json_duality_view_tab_cols (view_owner varchar2(128), view_name varchar2(128),
    table_owner varchar2(128), table_name varchar2(128), table_number number(10), column_name varchar2(128),
    json_key_name varchar2(128), allow_update varchar2(3), "CHECK" varchar2(3), is_flex_col varchar2(3),
    is_primary_key varchar2(3));

create table sys.dba_json_duality_view_links (view_owner varchar2(128), view_name varchar2(128),
    parent_table_owner varchar2(128), parent_table_name varchar2(128), child_table_owner varchar2(128),
    child_table_name varchar2(128), from_column varchar2(128), to_column varchar2(128), join_type varchar2(10),
    key_name varchar2(128));

create view sys.all_json_duality_views as select * from sys.dba_json_duality_views;

create view sys.all_json_duality_view_tabs as select * from sys.dba_json_duality_view_tabs;

create view sys.all_json_duality_view_tab_cols as select * from sys.dba_json_duality_view_tab_cols;

create view sys.all_json_duality_view_links as select * from sys.dba_json_duality_view_links;
