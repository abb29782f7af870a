/*
 * Stand-in for the SQL Anywhere 9 server: the body of the sample database's stored procedure
 * dba.sp_customer_orders (sample.sql), which H2 runs as a Java function.
 */
package sastandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  <p>Stored procedures of the sample database.</p>
 */
public class SASample {
	/**
	 *  sp_customer_orders( in customer_state char(2), in min_quantity int ): the orders of customers in
	 *  the state with at least min_quantity items in all (NULL = any state / any quantity).
	 *
	 *@param  c                 the caller's connection
	 *@param  state             customer_state
	 *@param  minQuantity       min_quantity
	 *@return                   (order_id, order_date, company_name, items)
	 *@exception  SQLException  when the query fails
	 */
	public static ResultSet customerOrders( Connection c, String state, Integer minQuantity ) throws SQLException {
		PreparedStatement ps = c.prepareStatement( "select o.id as order_id, o.order_date, c.company_name, sum( i.quantity ) as items "
			+ "from dba.sales_order o join dba.customer c on c.id = o.cust_id join dba.sales_order_items i on i.id = o.id "
			+ "where ( cast( ? as varchar ) is null or c.state = ? ) group by o.id, o.order_date, c.company_name "
			+ "having cast( ? as int ) is null or sum( i.quantity ) >= ? order by o.id" );
		ps.setString( 1, state );
		ps.setString( 2, state );
		ps.setObject( 3, minQuantity );
		ps.setObject( 4, minQuantity );
		return ps.executeQuery();
	}
}
