-- Stand-in for the SQL Anywhere 9 server: a small sample database (owner DBA), loaded by SAServer
-- once. Related tables with primary and foreign keys and one procedure with IN parameters.
create table dba.department(
	dept_id int not null primary key,
	dept_name varchar(40) not null,
	dept_head_id int null );

create table dba.employee(
	emp_id int not null primary key,
	manager_id int null,
	emp_fname varchar(20) not null,
	emp_lname varchar(20) not null,
	dept_id int not null constraint department references dba.department( dept_id ),
	salary numeric(20,3) not null,
	start_date date not null,
	termination_date date null,
	bene_health_ins bit not null default 1 );

create table dba.customer(
	id int not null primary key,
	fname varchar(15) not null,
	lname varchar(20) not null,
	address varchar(35) not null,
	city varchar(20) not null,
	state char(2) not null,
	zip char(10) null,
	phone char(12) not null,
	company_name varchar(35) null );
create index ix_cust_name on dba.customer( lname, fname );

create table dba.product(
	id int not null primary key,
	name varchar(15) not null,
	description varchar(30) not null,
	prod_size varchar(18) not null,
	color char(6) not null,
	quantity int not null,
	unit_price numeric(15,2) not null,
	picture varbinary(64) null );
create index ix_prod_name on dba.product( name desc, color );

create table dba.sales_order(
	id int not null primary key,
	cust_id int not null constraint customer references dba.customer( id ),
	order_date date not null,
	region char(7) null,
	sales_rep int not null constraint employee references dba.employee( emp_id ),
	last_modified timestamp not null default current_timestamp );

create table dba.sales_order_items(
	id int not null constraint sales_order references dba.sales_order( id ),
	line_id smallint not null,
	prod_id int not null constraint product references dba.product( id ),
	quantity int not null,
	ship_date date not null,
	primary key ( id, line_id ) );

insert into dba.department values
	( 100, 'R & D', 501 ),
	( 200, 'Sales', 902 ),
	( 300, 'Finance', 1293 ),
	( 400, 'Marketing', 1576 );

insert into dba.employee values
	( 501, 902, 'Scott', 'Evans', 100, 68940.000, '1994-07-26', null, 1 ),
	( 902, 1576, 'Moira', 'Kelly', 200, 87500.000, '1993-02-28', null, 1 ),
	( 1293, 1576, 'Mary Anne', 'Shea', 300, 138948.000, '1992-07-02', null, 0 ),
	( 1576, null, 'Scott', 'Evans', 400, 110500.000, '1989-05-19', null, 1 ),
	( 195, 501, 'Marc', 'Dill', 100, 54800.000, '1994-09-12', null, 1 ),
	( 299, 902, 'Rollin', 'Overbey', 200, 39300.000, '1996-02-04', '1998-05-30', 0 );

insert into dba.customer values
	( 101, 'Michaels', 'Devlin', '3114 Pioneer Avenue', 'Rutherford', 'NJ', '07070', '2015558966', 'The Power Group' ),
	( 102, 'Beth', 'Reiser', '1033 Whippany Road', 'New York', 'NY', '10154', '2125558725', 'AMF Corp.' ),
	( 103, 'Erin', 'Niedringhaus', '1990 Windsor Street', 'Paoli', 'PA', '19301', '2155556513', null ),
	( 104, 'Meghan', 'Mason', '550 Dundas Street East', 'Knoxville', 'TN', null, '6155555463', 'P.S.C.' ),
	( 105, 'Laura', 'McCarthy', '1210 Highway 36', 'Carmel', 'IN', '46032', '3175558437', 'Amo & Sons' );

insert into dba.product values
	( 300, 'Tee Shirt', 'Tank Top', 'Small', 'White', 28, 9.00, X'0A0B0C' ),
	( 301, 'Tee Shirt', 'V-neck', 'Medium', 'Orange', 54, 14.00, null ),
	( 400, 'Baseball Cap', 'Cotton Cap', 'One size fits all', 'Black', 112, 9.00, X'FF00' ),
	( 500, 'Visor', 'Cloth Visor', 'One size fits all', 'White', 36, 7.00, null ),
	( 600, 'Sweatshirt', 'Hooded Sweatshirt', 'Large', 'Green', 39, 24.00, null );

insert into dba.sales_order values
	( 2001, 101, '2000-03-16', 'Eastern', 299, timestamp '2000-03-16 10:15:00' ),
	( 2005, 101, '2000-03-26', 'Eastern', 902, timestamp '2000-03-26 16:02:31' ),
	( 2125, 102, '2000-03-26', 'Central', 902, timestamp '2000-03-26 09:44:12' ),
	( 2206, 104, '2000-04-04', null, 195, timestamp '2000-04-05 11:00:00' );

insert into dba.sales_order_items values
	( 2001, 1, 300, 12, '2000-09-15' ),
	( 2001, 2, 301, 12, '2000-09-14' ),
	( 2001, 3, 400, 12, '2000-09-14' ),
	( 2005, 1, 500, 24, '2001-03-24' ),
	( 2125, 1, 600, 36, '2000-04-25' ),
	( 2206, 1, 400, 48, '2000-04-07' ),
	( 2206, 2, 300, 24, '2000-04-07' );

-- sp_customer_orders( customer_state, min_quantity ): the orders of customers in a state with at least
-- min_quantity items; the body is sastandin.SASample.customerOrders
create alias dba.sp_customer_orders for 'sastandin.SASample.customerOrders';
insert into sys.sa_parameter_names values
	( 'dba', 'sp_customer_orders', 1, 'customer_state' ),
	( 'dba', 'sp_customer_orders', 2, 'min_quantity' );
