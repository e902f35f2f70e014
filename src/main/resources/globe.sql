-- The plug-in's database objects. Statements are separated by lines holding only "/".
create table nc_sqm_globe_kpi_kqi (
  id                         numeric(20) primary key,
  pdp_ctx_setup_success_rate varchar(100),
  rab_cs_drop_rate           varchar(100),
  rab_cs_estab_success_rate  varchar(100),
  bts_node_b_cell_avalb      varchar(100),
  data_serv_setup_succ_rate  varchar(100),
  sms_sent_success_rate      varchar(100),
  call_drop_rate             varchar(100),
  voice_overall              varchar(100),
  data_overall               varchar(100),
  used                       varchar(3) default 'no' not null
)
/
create schema pkg_globe_cia
/
-- One row: threshold_violated is 1 when a threshold of the threshold group of the measurement's
-- catalog entry strictly encloses the value (text from the first % on dropped), else 0; rtt_id is
-- the open ticket of that catalog entry (its Indicator, no Degradation Comment yet), else null.
create function pkg_globe_cia.rtt_needed(p_object_id numeric(20), p_value varchar(4000))
  returns table (threshold_violated numeric(1), rtt_id numeric(20))
  reads sql data
begin atomic
  declare v_catalog numeric(20);
  declare v_value decimal(38, 10);
  set v_catalog = (select max(c.reference)
                     from public.nc_references c
                    where c.object_id = p_object_id
                      and c.attr_id in (9131240555013181479 /* KQI From Catalog */, 9131268950013506558 /* KPI From Catalog */));
  set v_value = to_number(case when instr(p_value, '%') > 0 then substr(p_value, 1, instr(p_value, '%') - 1) else p_value end);
  return table (
    select cast(case when exists (select 1
                                    from public.nc_references g, public.nc_objects t,
                                         public.nc_params min_val, public.nc_params max_val
                                   where g.object_id = v_catalog
                                     and g.attr_id = 9131233476213086940 /* Threshold Group */
                                     and t.parent_id = g.reference
                                     and min_val.object_id = t.object_id
                                     and min_val.attr_id = 9131233166913059728 /* Minimal Threshold Value */
                                     and max_val.object_id = t.object_id
                                     and max_val.attr_id = 9131276723313693301 /* Maximal Threshold Value */
                                     and to_number(min_val.value) < v_value
                                     and to_number(max_val.value) > v_value)
                     then 1 else 0 end as numeric(1)),
           cast((select max(i.object_id)
                   from public.nc_references i
                  where i.attr_id = 9136538708013549434 /* Indicator */
                    and i.reference = v_catalog
                    and not exists (select 1
                                      from public.nc_params dc
                                     where dc.object_id = i.object_id
                                       and dc.attr_id = 9136441502013479702 /* Degradation Comment */)) as numeric(20))
      from dual);
end
/
-- Stores as the ticket's Related Tickets the other open tickets on the same monitored entity
-- (Indicator, then the catalog entry's Monitored Entity).
create procedure pkg_globe_cia.set_related_tickets(p_rtt_id numeric(20))
  modifies sql data
begin atomic
  declare v_related_tickets_attr_id numeric(20) default 9136538708013549441 /* Related Tickets */;
  delete from public.nc_references
   where object_id = p_rtt_id
     and attr_id = v_related_tickets_attr_id;
  insert into public.nc_references (object_id, attr_id, reference, show_order)
    select distinct p_rtt_id, v_related_tickets_attr_id, other.object_id, 0
      from public.nc_references ind, public.nc_references me,
           public.nc_references other_me, public.nc_references other
     where ind.object_id = p_rtt_id
       and ind.attr_id = 9136538708013549434 /* Indicator */
       and me.object_id = ind.reference
       and me.attr_id = 9131278610013703517 /* Monitored Entity */
       and other_me.reference = me.reference
       and other_me.attr_id = 9131278610013703517
       and other.reference = other_me.object_id
       and other.attr_id = 9136538708013549434
       and other.object_id <> p_rtt_id
       and not exists (select 1
                         from public.nc_params dc
                        where dc.object_id = other.object_id
                          and dc.attr_id = 9136441502013479702 /* Degradation Comment */);
end
/
