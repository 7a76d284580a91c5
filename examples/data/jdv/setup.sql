-- Tables of a duality view of departments with their employees (nested) and location (singleton).
create table locations (loc_id number(10) primary key, city varchar2(40));
create table dept (deptno number(10) primary key, dname varchar2(40), budget number(10),
    loc_id number(10) constraint dept_loc_fk references locations (loc_id));
create table emp (empno number(10) primary key, ename varchar2(40), sal number(10),
    deptno number(10) constraint emp_dept_fk references dept (deptno));

-- The view's object, with its comment, and its dictionary rows.
create force view dept_dv as select deptno from dept;
comment on table dept_dv is 'Departments as JSON';
insert into sys.dba_json_duality_views values ('PUBLIC', 'DEPT_DV', 'DATA', 'PUBLIC', 'DEPT', 'YES', 'YES', 'NO', 'NO',
    '{"type":"object","properties":{"_id":{},"name":{},"details":{"type":"object","properties":{"budget":{}}},"employees":{"type":"array","items":{"type":"object","properties":{"empNo":{},"name":{},"salary":{}}}},"location":{"type":"object","properties":{"locId":{},"city":{}}}}}');
insert into sys.dba_json_duality_view_tabs values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'DEPT', 1, null, 'root', 'YES', 'YES', 'NO', null);
insert into sys.dba_json_duality_view_tabs values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'EMP', 2, 1, 'nested', 'YES', 'YES', 'YES', 'sal > 1000');
insert into sys.dba_json_duality_view_tabs values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'LOCATIONS', 3, 1, 'singleton', 'NO', 'NO', 'NO', null);
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'DEPT', 1, 'DEPTNO', '_id', 'NO', 'YES', 'NO', 'YES');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'DEPT', 1, 'DNAME', 'name', 'YES', 'YES', 'NO', 'NO');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'DEPT', 1, 'BUDGET', 'budget', 'YES', 'NO', 'NO', 'NO');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'DEPT', 1, 'LOC_ID', null, 'NO', 'YES', 'NO', 'NO');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'EMP', 2, 'EMPNO', 'empNo', 'NO', 'YES', 'NO', 'YES');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'EMP', 2, 'ENAME', 'name', 'YES', 'YES', 'NO', 'NO');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'EMP', 2, 'SAL', 'salary', 'YES', 'YES', 'NO', 'NO');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'EMP', 2, 'DEPTNO', null, 'NO', 'YES', 'NO', 'NO');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'LOCATIONS', 3, 'LOC_ID', 'locId', 'NO', 'YES', 'NO', 'YES');
insert into sys.dba_json_duality_view_tab_cols values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'LOCATIONS', 3, 'CITY', 'city', 'NO', 'YES', 'NO', 'NO');
insert into sys.dba_json_duality_view_links values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'DEPT', 'PUBLIC', 'EMP', 'DEPTNO', 'DEPTNO', 'outer', 'employees');
insert into sys.dba_json_duality_view_links values ('PUBLIC', 'DEPT_DV', 'PUBLIC', 'DEPT', 'PUBLIC', 'LOCATIONS', 'LOC_ID', 'LOC_ID', 'outer', 'location');

-- A view whose object is invalid and that the dictionary does not describe.
create force view broken_dv as select * from nosuch;
