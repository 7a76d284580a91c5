insert into colors (id, name) values (2, 'green');
insert into colors (id, name) values (3, 'blue');
