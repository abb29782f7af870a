-- Stand-in for the SQL Anywhere 9 server: its functions, procedures and SYS catalog, installed
-- into the H2 database by SAServer once. The catalog views describe H2's real tables, columns,
-- indexes and keys (INFORMATION_SCHEMA); the ids come from H2's own objects.
create schema if not exists sys;
create schema if not exists dbo;
create schema if not exists dba;

-- functions (sastandin.SAProperties)
create alias sys.property for 'sastandin.SAProperties.property';
create alias sys.db_property for 'sastandin.SAProperties.dbProperty';
create alias sys.connection_property for 'sastandin.SAProperties.connectionProperty';
create alias sys.next_connection for 'sastandin.SAProperties.nextConnection';
create alias sys.next_database for 'sastandin.SAProperties.nextDatabase';
create alias sys.db_name for 'sastandin.SAProperties.dbName';
create alias sys.property_name for 'sastandin.SAProperties.propertyName';
create alias sys.property_description for 'sastandin.SAProperties.propertyDescription';
create alias sys.graphical_plan for 'sastandin.SAProperties.graphicalPlan';
create alias sys.sa_set_option for 'sastandin.SAProperties.setOption';
create alias sys.sa_drop_connection for 'sastandin.SAServer.dropConnection';
create alias dbo.sa_get_server_messages for 'sastandin.SAMessages.serverMessages';

-- catalog helpers (sastandin.SACatalog)
create alias sys.sa_user_id for 'sastandin.SACatalog.userId';
create alias sys.sa_object_id for 'sastandin.SACatalog.objectId';
create alias sys.sa_table_pages for 'sastandin.SACatalog.tablePages';
create alias sys.sa_row_count for 'sastandin.SACatalog.rowCount';
create alias sys.sa_index_attribute for 'sastandin.SACatalog.indexAttribute';

-- names of procedure parameters, where H2 only knows P1, P2, ... (used by CALL p( "name" = v ) and
-- the metadata's getProcedureColumns)
create table sys.sa_parameter_names(
	proc_schema varchar(128) not null,
	proc_name varchar(128) not null,
	ordinal_position int not null,
	parameter_name varchar(128) not null,
	primary key ( proc_schema, proc_name, ordinal_position ) );

create table dbo.rowgenerator( row_num smallint not null primary key );
insert into dbo.rowgenerator select x from system_range( 1, 255 );

-- options: PUBLIC's settings; set temporary option keeps a connection's own in SAProperties
create table sys.sysoption(
	user_id int not null,
	"option" varchar(128) not null,
	setting varchar(128) not null,
	primary key ( user_id, "option" ) );
insert into sys.sysoption values
	( 2, 'Blocking', 'On' ),
	( 2, 'Blocking_timeout', '0' ),
	( 2, 'Isolation_level', '0' ),
	( 2, 'Date_format', 'YYYY-MM-DD' ),
	( 2, 'Timestamp_format', 'YYYY-MM-DD HH:NN:SS.SSS' ),
	( 2, 'Quoted_identifier', 'On' );

create view sys.sysuserperm as
	select sys.sa_user_id( schema_name ) as user_id, schema_name as user_name,
		case when schema_name in ( 'sys', 'dba' ) then 'Y' else 'N' end as dbaauth,
		case when schema_name in ( 'sys', 'public' ) then 'Y' else 'N' end as user_group,
		remarks
	from information_schema.schemata where schema_name <> 'information_schema';

create view dbo.sysusers as
	select user_id as uid, user_id as suid, 0 as gid, user_name as name, cast( null as varchar(128) ) as environ
	from sys.sysuserperm;

create view sys.systable as
	select sys.sa_object_id( t.table_schema, t.table_name, 'T' ) as table_id,
		0 as file_id,
		sys.sa_table_pages( t.table_schema, t.table_name ) as table_page_count,
		0 as ext_page_count,
		case when t.table_schema = 'sys' then upper( t.table_name ) else t.table_name end as table_name,
		case t.table_type when 'BASE TABLE' then 'BASE' when 'VIEW' then 'VIEW' else 'GBL TEMP' end as table_type,
		sys.sa_user_id( t.table_schema ) as creator,
		sys.sa_row_count( t.table_schema, t.table_name ) as "count",
		t.remarks
	from information_schema.tables t where t.table_schema <> 'information_schema';

create view sys.syscolumn as
	select sys.sa_object_id( c.table_schema, c.table_name, 'T' ) as table_id,
		c.ordinal_position as column_id,
		case when exists ( select 1 from information_schema.table_constraints tc
			join information_schema.key_column_usage k on k.constraint_schema = tc.constraint_schema and k.constraint_name = tc.constraint_name
			where tc.constraint_type = 'PRIMARY KEY' and tc.table_schema = c.table_schema and tc.table_name = c.table_name
			and k.column_name = c.column_name ) then 'Y' else 'N' end as pkey,
		lower( c.data_type ) as domain_name,
		case c.is_nullable when 'YES' then 'Y' else 'N' end as nulls,
		coalesce( c.character_maximum_length, c.numeric_precision, 0 ) as width,
		coalesce( c.numeric_scale, 0 ) as scale,
		c.column_name,
		c.column_default as "default",
		c.remarks
	from information_schema.columns c where c.table_schema <> 'information_schema';

-- the indexes SQL Anywhere keeps in SYSINDEX: not the primary keys' and not those H2 made for foreign keys
create view sys.sa_indexes as
	select i.index_schema, i.index_name, i.table_schema, i.table_name,
		sys.sa_object_id( i.table_schema, i.table_name, 'T' ) as table_id,
		sys.sa_object_id( i.index_schema, i.index_name, 'I' ) as index_id,
		case when i.index_type_name not like 'UNIQUE%' then 'N'
			when i.is_generated then 'U' else 'Y' end as "unique",
		i.remarks
	from information_schema.indexes i
	where i.index_type_name <> 'PRIMARY KEY'
		and not ( i.is_generated and exists ( select 1 from information_schema.table_constraints tc
			where tc.index_schema = i.index_schema and tc.index_name = i.index_name and tc.constraint_type = 'FOREIGN KEY' ) );

create view sys.sysindex as
	select table_id, index_id, 0 as root, 0 as file_id, "unique", sys.sa_user_id( index_schema ) as creator,
		index_name, remarks
	from sys.sa_indexes;

create view sys.sysixcol as
	select i.table_id, i.index_id, ic.ordinal_position - 1 as sequence, c.ordinal_position as column_id,
		case ic.ordering_specification when 'DESC' then 'D' else 'A' end as "order"
	from sys.sa_indexes i
	join information_schema.index_columns ic on ic.index_schema = i.index_schema and ic.index_name = i.index_name
	join information_schema.columns c on c.table_schema = ic.table_schema and c.table_name = ic.table_name
		and c.column_name = ic.column_name;

create view sys.sysattribute as
	select 'I' as object_type, table_id as object_id, index_id as sub_object_id1, 0 as sub_object_id2, 4 as attribute_id,
		sys.sa_index_attribute( index_schema, index_name, 4 ) as attribute_value
	from sys.sa_indexes
	union all
	select 'I', table_id, index_id, 0, 5, sys.sa_index_attribute( index_schema, index_name, 5 )
	from sys.sa_indexes;

create view sys.sysforeignkey as
	select sys.sa_object_id( fk.table_schema, fk.table_name, 'T' ) as foreign_table_id,
		sys.sa_object_id( fk.constraint_schema, fk.constraint_name, 'C' ) as foreign_key_id,
		sys.sa_object_id( pk.table_schema, pk.table_name, 'T' ) as primary_table_id,
		0 as root, 'N' as check_on_commit, 'Y' as nulls, fk.constraint_name as role, fk.remarks
	from information_schema.table_constraints fk
	join information_schema.referential_constraints rc on rc.constraint_schema = fk.constraint_schema
		and rc.constraint_name = fk.constraint_name
	join information_schema.table_constraints pk on pk.constraint_schema = rc.unique_constraint_schema
		and pk.constraint_name = rc.unique_constraint_name
	where fk.constraint_type = 'FOREIGN KEY';

create view sys.sysfkcol as
	select sys.sa_object_id( fk.table_schema, fk.table_name, 'T' ) as foreign_table_id,
		sys.sa_object_id( fk.constraint_schema, fk.constraint_name, 'C' ) as foreign_key_id,
		fc.ordinal_position as foreign_column_id,
		pc.ordinal_position as primary_column_id
	from information_schema.key_column_usage fk
	join information_schema.referential_constraints rc on rc.constraint_schema = fk.constraint_schema
		and rc.constraint_name = fk.constraint_name
	join information_schema.key_column_usage pk on pk.constraint_schema = rc.unique_constraint_schema
		and pk.constraint_name = rc.unique_constraint_name and pk.ordinal_position = fk.position_in_unique_constraint
	join information_schema.columns fc on fc.table_schema = fk.table_schema and fc.table_name = fk.table_name
		and fc.column_name = fk.column_name
	join information_schema.columns pc on pc.table_schema = pk.table_schema and pc.table_name = pk.table_name
		and pc.column_name = pk.column_name;

create view sys.sysprocedure as
	select distinct sys.sa_object_id( routine_schema, routine_name, 'R' ) as proc_id,
		sys.sa_user_id( routine_schema ) as creator, routine_name as proc_name, remarks
	from information_schema.routines;

create view sys.syscolumns as
	select u.user_name as creator, c.column_name as cname, t.table_name as tname,
		c.domain_name as coltype, c.nulls, c.width as length, c.scale as syslength, c.pkey as in_primary_key,
		c.column_id as colno, c."default" as default_value, c.remarks
	from sys.syscolumn c join sys.systable t on t.table_id = c.table_id join sys.sysuserperm u on u.user_id = t.creator;
