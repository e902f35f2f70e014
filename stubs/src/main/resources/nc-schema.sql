-- Stand-in for the platform's tables (HSQLDB in Oracle syntax mode standing in for Oracle).
-- Statements are separated by lines holding only "/".
create table nc_objects (
  object_id      numeric(20) primary key,
  parent_id      numeric(20),
  object_type_id numeric(20),
  project_id     numeric(20),
  name           varchar(4000)
)
/
create table nc_params (
  object_id  numeric(20) not null,
  attr_id    numeric(20) not null,
  value      varchar(4000),
  show_order numeric(10)
)
/
create table nc_references (
  object_id  numeric(20) not null,
  attr_id    numeric(20) not null,
  reference  numeric(20) not null,
  show_order numeric(10)
)
/
create sequence nc_object_id_seq start with 1000
/
-- The platform gives a measurement the Monitored Entity of its catalog entry when its
-- KQI From Catalog (9131240555013181479) or KPI From Catalog (9131268950013506558) is set.
create trigger nc_measurement_monitored_entity after insert on nc_references
referencing new row as n
for each row
when (n.attr_id = 9131240555013181479 or n.attr_id = 9131268950013506558)
begin atomic
  delete from nc_references
   where object_id = n.object_id
     and attr_id = case n.attr_id when 9131268950013506558 then 9131278055113703182 else 9131300835513975236 end;
  insert into nc_references (object_id, attr_id, reference, show_order)
    select n.object_id,
           case n.attr_id when 9131268950013506558 then 9131278055113703182 else 9131300835513975236 end,
           me.reference, 0
      from nc_references me
     where me.object_id = n.reference
       and me.attr_id = 9131278610013703517 /* Monitored Entity */;
end
/
