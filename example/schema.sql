create table if not exists ITEM(ID int primary key, NAME varchar(40), COLOR int);
create or replace view ITEM_VIEW as select ID, NAME from ITEM;
