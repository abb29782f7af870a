/*
 * Holds one workload statement: its type, text, vanilla cost, rows affected, the number of times
 * it runs, the tables and columns it changes, and the configuration chosen for it in each phase.
 * IxtPhase stores a configuration per phase through setConfig and reads it back to total phase
 * costs and to charge update penalties. getWorkCost and getTotalBenefit use the highest phase
 * recorded, and the convert methods turn the query into report rows.
 */
package com.sybase.indexConsultant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class IxtQuery
{
   /**
    * Type strings the query type can be compared with.
    */
   public static final String INSERT = "INSERT";
   public static final String DELETE = "DELETE";
   public static final String UPDATE  = "UPDATE";
   public static final String SELECT  = "SELECT";

   long _id;
   String _text;
   String _type;
   double _vanilla;
   long _count;
   /**
    * Keys are Integer phase numbers, as used by setConfig and getConfigurationByPhase.
    */
   HashMap _configs_by_phase; // Indexed by integer.
   Vector _workloadqueries;
   double _numrowsaffected;
   /**
    * Defaults to false until setDiscarded is called.
    */
   boolean _discarded;
   Vector _affected_columns;
   Vector _affected_tables;

   public IxtQuery (
      long id,
      String type,
      double vanilla_cost,
      double num_rows_affected,
      String text)
   {
      _id = id;
      _type = type;
      _vanilla = vanilla_cost;
      _numrowsaffected = num_rows_affected;
      // Set with addWorkloadItem.
      _count = 0;
      _text = text;
      _affected_columns = new Vector ();
      _affected_tables = new Vector ();
      _configs_by_phase = new HashMap ();
      _workloadqueries = new Vector ();
   }

   public long getID () 
   {
      return _id;
   }

   public String getText ()
   {
      return _text;
   }

   public void setText (String t)
   {
      _text = t;
   }

   public String getType ()
   {
      return _type;
   }
    
   public boolean isDiscarded()
   {
      return _discarded;
   }

   public void setDiscarded(boolean boo)
   {
      _discarded = boo;
   }

   public void setType (String s)
   {
      _type = s;
   }

   public void setConfig (int phase, IxtConfiguration config)
   {
      // A second call for the same phase replaces the earlier configuration.
      _configs_by_phase.put (
         new Integer (phase),
         config); 
   }

   public IxtConfiguration getConfigurationByPhase (int phase)
   {
      return (IxtConfiguration)_configs_by_phase.get (new Integer (phase));
   }

   // Records the workload item ID and adds its count to the number of
   //    times this query occurs.
   public void addWorkloadItem (long id, long count)
   {
      _workloadqueries.add (new Long (id));
      // Example: workload items with counts 3 and 4 give a count of 7.
      _count += count; 
   }

   public void addAffectedTable (IxtTable t)
   {
      _affected_tables.add (t);
   }

   public void addAffectedColumn (IxtColumn c)
   {
      _affected_columns.add (c);
   }

   public Iterator getAffectedTablesIterator ()
   {
      return _affected_tables.iterator ();
   }

   public Iterator getAffectedColumnsIterator ()
   {
      return _affected_columns.iterator ();
   }

   public double getNumRowsAffected ()
   {
      return _numrowsaffected;
   }

   public void setNumRowsAffected (double d)
   {
      _numrowsaffected = d;
   }

   public double getVanillaCost ()
   {
      return _vanilla;
   }
    
   public long getCount ()
   {
      return _count;
   }

   public void setCount (long c)
   {
      _count = c;
   }

   public double getWorkCost (){
      // Takes the configuration of the highest phase number recorded, e.g. phase 2 when phases 1
      // and 2 exist; with no phase recorded it falls back to the vanilla cost.
      IxtConfiguration c = _configs_by_phase.isEmpty () ? null : (IxtConfiguration)_configs_by_phase.get (Collections.max (_configs_by_phase.keySet ()));
      if (c != null) {
         return c.getWorkingCost ();
      } else {
         return getVanillaCost ();
      }
   }

   public double getTotalBenefit (){
      // Example: vanilla 120 and latest working cost 80 give 40; the result is negative when the
      // latest configuration costs more.
      return getVanillaCost () - getWorkCost ();
   }

   public Vector convertToAffectedResultsVector()
   {
      Vector v = new Vector ();
      // Row layout: type, rows affected, text, comma-joined table names, comma-joined column
      // names; a list with no entries gives an empty string.
      v.add (_type);
      v.add (new IxtFeedback.IxtVariableDecimal (_numrowsaffected));
      v.add (_text);

      Iterator i = _affected_tables.iterator ();
      String curr = "";
      while (i.hasNext ()) {
         curr += ((IxtTable) i.next ()).getName ();
         if (i.hasNext ()) {
            curr += ",";
         }
      }
      v.add (curr);

      i = _affected_columns.iterator ();
      curr = "";
      while (i.hasNext ()) {
         curr += ((IxtColumn) i.next ()).getName ();
         if (i.hasNext ()) {
            curr += ",";
         }
      }
      v.add (curr);

      return v;
   }

   public Vector convertToDiscardedQryVector()
   {
      Vector v = new Vector ();
      v.add (_text);
      return v;
   }

   public Vector convertToQueryResultVector()
   {
      Vector v = new Vector ();
      // Row layout: text, count, vanilla cost, latest working cost, benefit.
      v.add (_text);
      v.add (new Long (_count));
      v.add (new IxtFeedback.IxtDecimal (getVanillaCost ()));
      v.add (new IxtFeedback.IxtDecimal (getWorkCost ()));
      v.add (new IxtFeedback.IxtDecimal (getTotalBenefit ()));
      return v;
   }

   public Vector convertToAffectedVector ()
   {
      Vector v = new Vector ();
      v.add (_text);
      v.add (new IxtFeedback.IxtDecimal (getVanillaCost ()));
      v.add (new IxtFeedback.IxtDecimal (getWorkCost ()));
      return v;
   }

   public boolean equals (Object obj)
   {
      IxtQuery q = (IxtQuery) obj;
      // Equal only when both ID and text match.
      return ((q.getID () == _id) && (q.getText ().equals (_text)));
   }
}
