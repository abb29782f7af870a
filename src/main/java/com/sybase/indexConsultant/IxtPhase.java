/*
 * Builds and refines one round (phase) of index recommendations for the workload held by an
 * IxtInstance. The constructor reads from the database, for each query, the indexes in its
 * configuration for this phase, then each index's column elements, and gathers every
 * configuration's indexes into the shared _indexes list. Later calls edit that list in place:
 * assignIndexPenalties charges update costs, foldIndexes merges duplicate or subsumed indexes,
 * trimPhase drops non-beneficial indexes and removes more from the front after sorting,
 * selectClustered keeps one clustered candidate per table, and addReport writes the results back.
 * genNewPhase creates the virtual indexes in the database, asks for the next round and returns a
 * phase numbered one higher.
 */
package com.sybase.indexConsultant;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class is in charge of making phase-specific calls to the database,
 * computing phase-specific items like its total indexes, recommended 
 * indexes, summarizing total costs, and making recommendations on indexes to 
 * drop.
 */
public class IxtPhase
{

   /**
    * Phase number: the key under which each query stores this phase's configuration, and an
    * argument to every per-phase database query.
    */
   int _id;
   IxtInstance _instance;
   /**
    * One IxtConfiguration per query, in the instance's query order, including queries whose result
    * set had no usable rows.
    */
   Vector _configurations;
   /**
    * Indexes of all configurations, one entry per configuration row: a physical index object can
    * appear more than once, and a virtual index ID can appear as several objects; foldIndexes
    * merges these.
    */
   Vector _indexes;
   /**
    * The three limits stay zero until computeLimits fills them from the current _indexes.
    */
   int _max_num_configs;
   double _max_benefit_sum;
   double _max_dui_penalty;
   /**
    * When true, physical (non-virtual) indexes are never counted as recommended, trimmed, cleared
    * as negative, dropped or reported.
    */
   boolean _keep_existing;

   // Constructor.
   public IxtPhase (int number, 
                    IxtInstance instance,
                    boolean keep_existing)
      throws SQLException
   {
      _instance = instance;
      _id = number;
      _configurations = new Vector ();
      _indexes = new Vector ();
      _keep_existing = keep_existing;

      // getConfigurations must run first: getIndexes walks _configurations to load each index's
      // columns and link the index to its configuration.
      getConfigurations ();
      getIndexes ();

      // Flattens every configuration's indexes into _indexes without removing repeats.
      Iterator cit;
      for (cit = _configurations.iterator (); cit.hasNext ();)
      {
         IxtConfiguration config;
         config = (IxtConfiguration)cit.next ();
         Iterator iit;
         for (iit = config.getIndexIterator (); iit.hasNext ();)
         {
            IxtIndex index = (IxtIndex)iit.next ();
            _indexes.add (index);
         }
      }

      _max_num_configs = 0;
      _max_benefit_sum = 0;
      _max_dui_penalty = 0;
   }

   /**
    * Runs one configurations query per query for this phase, turns its rows into indexes, and
    * records the resulting configuration both in this phase and on the query under _id.
    */
   public void getConfigurations ()
      throws SQLException
   {
      IxtIndex index = null;
      Iterator it;
      boolean is_clustered;
      double cluster_score;

      it = _instance.getQueryIterator ();

      int count = 0;
      IxtDriver.showSubstatus (IxtDriver.getI18NMessage ("GETTING_CONFIGURATIONS"));
      _instance.clearTableVirtIndexes ();
      while (it.hasNext ())
      {
         IxtQuery query;
         query = (IxtQuery)it.next ();

         ResultSet results;
         // Each row is one index of the query's configuration; columns 1 to 7 are index ID, table
         // ID, size, query cost, clustered flag, cluster score and virtual flag.
         results = IxtDB.runConfigurationsQuery (_id, query.getID ());

         // Starts at the vanilla cost and is overwritten by every usable row, so a query with no
         // usable rows keeps its vanilla cost and otherwise the last row's cost wins.
         double query_cost = query.getVanillaCost ();
         Vector clist = new Vector ();
         IxtConfiguration config;
         count++; // Used to display substatus.
         IxtDriver.showSubstatus (IxtDriver.getI18NMessage("GETTING_CONFIGURATION") + " " + Integer.toString(count));
         while (results.next())
         {
            long index_id = results.getLong (1);
            long table_id = results.getLong (2);
            IxtTable table = _instance.findTable(table_id);
            // Rows for a table the instance doesn't know are skipped before their cost is read, so
            // they never change query_cost.
            if (table == null) {
                continue;
            }
            long size = results.getLong (3);
            query_cost = results.getDouble (4);
            is_clustered = (results.getInt (5) != 0);
            cluster_score = results.getDouble(6);
            boolean is_virtual = (results.getInt (7) != 0);
            // Get the index for this index ID.
            if (is_virtual == false)
            {
               // Physical indexes are looked up on the table.
               index = table.findPhysicalIndex (index_id);
               // Physical rows reuse the table's existing index object; its old configuration
               // links are cleared here, and since all clearing happens before getIndexes runs,
               // the links are rebuilt only for this phase.
               index.setSize (size);
               if (index.getConfigurations().size() > 0) {
                  index.clearConfigurations();
               }
            } else {
               // Virtual rows always get a fresh object, so the same virtual index ID in two
               // queries yields two separate objects.
               index = new IxtIndex (index_id, table, size, is_virtual, null, false);
            }
            index.setCreator(table.getCreator());
            index.setClusterScore(cluster_score);
            index.setIsClustered(is_clustered);
            clist.add(index);
         }
         results.close ();

         // Also stored on the query so getTotalPhaseCost and IxtQuery.getWorkCost can find it by
         // phase number.
         config = new IxtConfiguration (query, query_cost, clist);
         _configurations.add (config);
         query.setConfig (_id, config);
      }
   }

   public void augmentIndexesWithPhysical ()
   {
      // Appends the instance's physical indexes without checking whether they are already in the
      // list.
      _indexes.addAll (_instance.getPhysicalIndexes ());
   }

   /**
    * For each index of each configuration, loads its column elements in result order and adds the
    * configuration to the index's own list.
    */
   void getIndexes ()
      throws SQLException
   {
      Iterator it;
      Iterator iit;

      it = _configurations.iterator ();

      int count = 0;
      while (it.hasNext ()) {
         IxtConfiguration c;
         c = (IxtConfiguration)it.next ();
         iit = c.getIndexIterator ();

         IxtDriver.showSubstatus (IxtDriver.getI18NMessage("GETTING_VIRT_INDEXES"));
         while (iit.hasNext ())
         {
            IxtIndex i;
            i = (IxtIndex)iit.next ();
            count++; // Used to display substatus.
            IxtDriver.showSubstatus (IxtDriver.getI18NMessage("GETTING_VIRT_INDEX") + " " + Integer.toString(count));

            ResultSet rs;
            rs = IxtDB.runIndexColumnsQuery (_id, i.getTable ().getID (),
                  i.getID ());

            while (rs.next ()) 
            {
               // Column 1 is a column ID looked up on the index's own table; column 2 is the int
               // stored alongside it in the element.
               i.addElement (
                  new IxtElement (
                     i.getTable ().findColumn(rs.getLong (1)), rs.getInt (2)));
            }
            rs.close ();

            // This back link is what foldIndexes uses to move configurations from a folded index
            // to its survivor.
            i.addConfiguration (c);
         }
      }
   }

   public Vector retrieveIndexes ()
   {
      // Returns the live list, so a caller's changes affect this phase.
      return _indexes;
   }

   /**
    * For each query, adds count times rows affected to every index on a table the query changes,
    * and the same amount again to every index containing a changed column, so one index can be
    * charged twice by one query.
    */
   public void assignIndexPenalties ()
   {
      Iterator qit;
      qit = _instance.getQueryIterator ();
      int count = 0;
      while (qit.hasNext ())
      {
         IxtQuery query = (IxtQuery) qit.next ();
         count++; // Used to display substatus.
         IxtDriver.showSubstatus (IxtDriver.getI18NMessage("ACCOUNTING_FOR_UPDATE") + " " + Integer.toString(count));

         Iterator titer = query.getAffectedTablesIterator ();
         while (titer.hasNext ()) {
            IxtTable t = (IxtTable) titer.next ();
            Iterator i2iter = _indexes.iterator ();
            while (i2iter.hasNext ()) {
               IxtIndex i2 = (IxtIndex) i2iter.next ();
               if (i2.isOnTable (t)) {
                  // Example: a query run 10 times that affects 50 rows adds 500 per match.
                  i2.addDUIPenalty (query.getCount () * query.getNumRowsAffected ());
               }
            }
         }

         Iterator citer = query.getAffectedColumnsIterator ();
         while (citer.hasNext ()) {
            IxtColumn c = (IxtColumn) citer.next ();
            Iterator i2iter = _indexes.iterator ();
            while (i2iter.hasNext ()) {
               IxtIndex i2 = (IxtIndex) i2iter.next ();
               if (i2.containsColumn (c)) {
                  i2.addDUIPenalty (query.getCount () * query.getNumRowsAffected ());
               }
            }
         }
      }
   }

   // Note that this call flushes indexes to the DB!
   public IxtPhase genNewPhase ()
      throws SQLException
   {
      // Stop previous ATS phase.
      IxtDB.runStopIndexTuningStatement ();
      // Saves indexes to DB.
      generateIndexes ();
      // Order matters: the previous tuning is stopped and this phase's indexes exist in the
      // database before the next phase (_id + 1) is requested, and queries are reloaded before the
      // new phase's constructor reads them.
      IxtDB.runRecommendIndexesStatement (IxtDriver.getMasterID (), 
         _id + 1, IxtDriver.getClusteredOption (), IxtDriver.getKeepExistingOption ());
      _instance.loadQueries ();
      return new IxtPhase (_id + 1, _instance, _keep_existing);
   }

   public double getTotalPhaseCost ()
   {

      // Sums, for each query, its working cost under this phase's configuration, or its vanilla
      // cost when it has none; e.g. configured costs 40 and 30 plus an unconfigured query at 25
      // give 95.
      double total = 0.0;
      Iterator i = _instance.getQueryIterator ();
      while (i.hasNext ()) 
      {
         IxtQuery q = (IxtQuery) i.next ();
         IxtConfiguration c = q.getConfigurationByPhase (_id);
         if (c != null) {
            total += c.getWorkingCost ();
         } else {
            total += q.getVanillaCost ();
         }
      }

      return total;
   }
    
   // Creates the phase's virtual indexes in the DB and drops the
   //    disabled physical ones, depending on the options.
   public void generateIndexes ()
      throws SQLException
   {

      // Loop through all the new indexes from the phase.
      Iterator it;
      // With the clustered option on, each virtual index is created twice, first as non-clustered
      // and then as clustered, and is left marked clustered; otherwise it is created once with its
      // current flag.
      for (it = _indexes.iterator (); it.hasNext ();)
      {
         IxtIndex i = (IxtIndex) it.next ();

         // If it's virtual, create the index.
         if (i.isVirtual () == true) {
            if (IxtDriver.getClusteredOption()) {
               i.setIsClustered(false);
               String sql = i.genCreateStatement (false, null);
               IxtDB.getStatement().execute(sql);
               i.setIsClustered(true);
            }
            String sql = i.genCreateStatement (false, null);
            IxtDB.getStatement ().execute (sql); 
         }
      }

      // Now loop through all the disabled indexes.
      for (it = _instance.getPhysicalIndexIterator (); it.hasNext ();)
      {
         // Only physical indexes from the instance are visited here, not _indexes.
         IxtIndex i = (IxtIndex) it.next ();

         // If it's disabled, then drop it.
         if (i.isDisabled () == true && i.isKey() == false &&
             ((i.isVirtual() == true) || (_keep_existing == false))) {
             // Reached only for a disabled, non-key index that is either virtual or droppable
             // because existing indexes are not being kept.
             IxtDB.runDisableIndexStatement (i.getTable().getCreator(), i.getTable().getName(), i.getName ());
         }
      }
   }

   public long getTotalSize ()
   {
      // Counts every index in the list, physical ones included; trimPhase uses this as the
      // solution size.
      long total = 0;
      Iterator i = _indexes.iterator ();
      while (i.hasNext ()) {
         IxtIndex i2 = (IxtIndex) i.next ();
         total += i2.getSize ();
      }
      return total;
   }

   public long getTotalRecommendedSize ()
   {
      // Counts only indexes that may be recommended: virtual ones, plus physical ones when
      // existing indexes are not kept.
      long total = 0;
      for (Iterator i = _indexes.iterator ();
           i.hasNext (); ) {
         IxtIndex i2 = (IxtIndex) i.next ();
         if ((i2.isVirtual () == true) || 
             (_keep_existing == false)) {
            total += i2.getSize ();
         }
      }
      return total;
   }

   public boolean trimFromFront (double trim_from_front)
   {
      // Walks from the front, disabling and removing droppable indexes until the removed size
      // reaches the target; the last index can overshoot, e.g. target 100 with sizes 60 and 50
      // removes both for 110. Returns true if anything was removed.
      long removed = 0;
      Iterator i = _indexes.iterator ();
      boolean result = false;
      while (i.hasNext () && removed < trim_from_front) {
         IxtIndex i2 = (IxtIndex) i.next ();
         if ((i2.isVirtual () == true) || 
             (_keep_existing == false)) {
            removed += i2.getSize ();
            i2.disable ();
            i.remove ();
            result = true;
         }
      }
      return result;
   }

   public void selectClustered ()
   {
      // Keyed by table: the index currently holding that table's clustered slot.
      HashMap per_table = new HashMap ();
      for (Iterator i = _indexes.iterator ();
           i.hasNext (); ) {
         IxtIndex i2 = (IxtIndex) i.next ();
         IxtTable t = i2.getTable ();
         // A table whose cluster ID is nonzero gets no clustered index from this list.
         if (t.getClusterID() != 0) {
            i2.setIsClustered(false);
         } else if (per_table.containsKey (t) == true) {
            IxtIndex i3 = (IxtIndex) per_table.get (t);
            // A holder that is physical is never displaced; a virtual holder is replaced only by a
            // strictly higher cluster score, so ties keep the earlier index.
            if ((i3.isVirtual () == false) || 
                (i2.getClusterScore () <= i3.getClusterScore ())) {
               i2.setIsClustered (false);
            } else { // We replace.
               per_table.put (t, i2);
               i2.setIsClustered (true);
               i3.setIsClustered (false);
            }
         } else if (i2.isClustered () == true) {
            // Only an index already marked clustered can claim an empty slot; unmarked ones enter
            // only by replacing a virtual holder.
            per_table.put (t, i2);
         }
      }
   }


   public double getImprovementSum() {
      // Adds up the benefit of every configuration in this phase.
      double total_improvement = 0.0;

      for (Iterator i = _configurations.iterator ();
           i.hasNext ();) {
         IxtConfiguration c = (IxtConfiguration) i.next ();
         total_improvement += c.getBenefit ();
      }

      return total_improvement;
   }

   public String makeSQL ()
   {
      StringBuffer sql;
      sql = new StringBuffer ();
      // Numbers the generated index names from 1 in list order.
      long index_num = 0;
      Iterator i;
      IxtIndex i2;
      // Loop through all the new indexes from the phase.

      for (i = _indexes.iterator (); i.hasNext ();) {
         i2 = (IxtIndex) i.next ();
         // Create the index.
         index_num++;
         // Emits a create statement for every index in the list, physical ones included.
         sql.append (i2.genCreateStatement (true, i2.generateName (index_num)));
      }

      // Loop through all the disabled indexes.
      for (i = _instance.getPhysicalIndexIterator (); i.hasNext ();)
      {
         i2 = (IxtIndex) i.next ();

         if (i2.isDisabled ()) {
            // Drop it 'cause it's disabled.
            if ((i2.isVirtual () == true) || (_keep_existing == false)) {
                sql.append ("drop index ");
                sql.append (i2.getTable ().getCreator ());
                sql.append (".");
                sql.append (i2.getTable ().getName()); 
                sql.append (".");
                sql.append (i2.getName ());
                sql.append (";\n");
            }
         }
      }
  
      return new String (sql);
   }

   public void clearNegatives ()
   {
      Iterator i;
      // Key indexes are removed from the list without being disabled; droppable indexes whose
      // total benefit is zero or less are disabled and removed; kept physical indexes stay even
      // when negative.
      for (i = _indexes.iterator (); i.hasNext ();) {
         IxtIndex i2 = (IxtIndex) i.next ();
         if (i2.isKey ()) {
            i.remove ();
         } else if (i2.getTotalBenefit () <= 0.0 &&
             ((i2.isVirtual () == true) || (_keep_existing == false))) {
            // It's negative, then take it out.
            i2.disable ();
            i.remove ();
         } 
      }
   }

   public boolean trimPhase (long to_trim_to, double trim_by)
   {
      boolean solution = false;

      // Limits and sol_size are taken before clearNegatives, so they include indexes that are
      // about to be removed.
      computeLimits();
      long sol_size = getTotalSize();
      // Example: size 1000 and trim_by 0.3 give 300; with to_trim_to 800, 1000 minus 300 falls
      // below it, so only 200 is removed; a size below to_trim_to gives 0 and nothing is trimmed.
      double to_remove = (double) (sol_size * trim_by);

      if (sol_size - to_remove < to_trim_to) {
         to_remove = Math.max(sol_size - to_trim_to, 0);
      }
      clearNegatives();

      if (to_remove > 0.0) {
         // trimFromFront removes from the front of this sorted order.
         Collections.sort(_indexes, new IxtIndex.RelativeBenefitComparator());
         solution = trimFromFront (to_remove);
      } 

      return solution;     
   }


   // Computes the maximum benefit sum, DUI penalty and number of
   //    configurations over the phase's indexes.
   public void computeLimits ()
   {
      // Keeps the largest benefit sum, DUI penalty and configuration count found; an empty list,
      // or only negative values, leaves them at zero.
      ListIterator it = _indexes.listIterator();
      _max_num_configs = 0;
      _max_benefit_sum = 0.0;
      _max_dui_penalty = 0.0;
      while (it.hasNext()) {
         IxtIndex i = (IxtIndex)it.next();
         if (i.getBenefitSum() > _max_benefit_sum) {
            _max_benefit_sum = i.getBenefitSum();
         }
         if (i.getDUIPenalty () > _max_dui_penalty) {
            _max_dui_penalty = i.getDUIPenalty();
         }
         if (i.getConfigurations().size() > _max_num_configs) {
            _max_num_configs = i.getConfigurations().size();
         }
      }
   }

   public double getMaxBenefitSum () {
      return _max_benefit_sum;
   }

   public int getMaxNumConfigs () {
      return _max_num_configs;
   }

   public double getMaxDUIPenalty () {
      return _max_dui_penalty;
   }

   public IxtInstance getInstance()
   {
      return _instance;
   }

   /**
    * Decides whether the later index of a pair (index2) can be merged into the earlier one;
    * isCommutative changes which one foldIndexes disables when index2 is physical.
    */
   interface FoldMatcher {
      public boolean canFold(IxtIndex index1, IxtIndex index2);
      public boolean isCommutative();
   }

   static class SubsumingFoldMatcher implements FoldMatcher {
      public boolean canFold(IxtIndex index1, IxtIndex index2) {
         Vector common_order;
         // Folds when both indexes share a common column order; on success both indexes' elements
         // are overwritten with that order, so canFold has side effects.
         common_order = index1.getCommonOrder(index2);
         if (common_order == null) {
            return false;
         } else {
            // SET elements here!!
            index1.setElements(common_order);
            index2.setElements(common_order);
            return true;
         }
      }
      public boolean isCommutative () {
         return false;
      }
   }

   static class DuplicateFoldMatcher implements FoldMatcher {
      IxtIndex.ExactComparator _comparator;

      public DuplicateFoldMatcher() {
         _comparator = new IxtIndex.ExactComparator();
      }

      public boolean canFold(IxtIndex index1, IxtIndex index2) {
         // An index never folds with itself; otherwise it folds only when ExactComparator finds
         // the two equal.
         return ((index1 != index2) && (_comparator.compare(index1, index2) == 0));
      }
      public boolean isCommutative () {
         return true;
      }
   }

   /**
    * Groups indexes by table ID, compares each enabled index with every later enabled one in its
    * group, merges them when they are copies of one index (same ID and table) or the matcher
    * allows it, then removes every disabled index from _indexes.
    */
   public void foldIndexes(FoldMatcher matcher) 
   {
      boolean contains_spawned;
      contains_spawned = false;

      Iterator ti = _instance.getTables().values().iterator();
      HashMap table_indexes = new HashMap();
      Vector index_vector;
      while (ti.hasNext()) {
         IxtTable t = (IxtTable)ti.next();
         index_vector = new Vector();
         // Every known table gets a group up front; indexes are then added to the group of their
         // own table ID.
         table_indexes.put(new Long(t.getID()), index_vector);
      }

      // Sort the list by table.
      ListIterator ii = _indexes.listIterator();
      while (ii.hasNext()) {
         IxtIndex i = (IxtIndex)ii.next();
         IxtTable t = i.getTable();
         index_vector = (Vector)table_indexes.get(new Long(t.getID()));
         index_vector.add(i);
         
      }

      // Now loop through all of the different tables and fold!
      Collection table_index_collection = table_indexes.values();
      ti = table_index_collection.iterator();
      while (ti.hasNext()) {
         index_vector = (Vector) ti.next();
         for (ii = index_vector.listIterator();
              ii.hasNext(); ) {
            IxtIndex i1 = (IxtIndex)ii.next();
            if (i1.isDisabled()) {
               continue;
            }
            // Starts just after i1, so each pair is checked once, with i1 earlier in the list.
            ListIterator ii2 = index_vector.listIterator(ii.nextIndex());
            while (ii2.hasNext()) {
               IxtIndex i2 = (IxtIndex)ii2.next();
               if (i2.isDisabled()) {
                  continue;
               }
               if ((i1.getID() == i2.getID()) &&
                   (i1.getTable().getID() == i2.getTable().getID())) {
                  // Separate objects with the same ID and table are copies of one index and are
                  // merged without asking the matcher.
                  contains_spawned = true;
               } else if (matcher.canFold(i1, i2) == true) {
                  // Each configuration that used i2 is pointed at i1 instead, then i1 takes over
                  // i2's configuration list.
                  Iterator ci = i2.getConfigurationIterator();
                  while (ci.hasNext()) {
                     IxtConfiguration c = (IxtConfiguration)ci.next();
                     c.removeIndex(i2);
                     c.addIndex(i1);
                  }
                  i1.appendConfigurations(i2.getConfigurations());
                  contains_spawned = true;
                  if (i1.getName() == null &&
                      i2.getName() != null) {
                     i1.setName(i2.getName());
                  }
               } 

               if (contains_spawned) {
                  // A commutative matcher facing a physical i2 keeps i2 and disables i1; a virtual
                  // i2 is disabled and passes its higher cluster score, clustered flag and
                  // configurations to i1; a physical i2 under a non-commutative matcher is simply
                  // disabled.
                  if ((matcher.isCommutative() == true) && 
                       i2.isVirtual() == false) {
                     i1.disable();
                  } else if (i2.isVirtual() == true) {
                     i2.disable();
                     i1.setClusterScore(Math.max(i1.getClusterScore(),
                                                 i2.getClusterScore()));
                     i1.setIsClustered( i1.isClustered() ||
                                        i2.isClustered());
                     i1.appendConfigurations(i2.getConfigurations());
                  } else {
                     i2.disable();
                  }
                  // Reset so the next pair starts undecided.
                  contains_spawned = false;
               }
            }
         }
      }

      // Now clear all the disabled ones here!
      ListIterator it = _indexes.listIterator();
      // Disabled indexes were only skipped during folding; this is where they leave the list.
      while (it.hasNext()) {
         IxtIndex i = (IxtIndex)it.next();
         if (i.isDisabled()) {
            it.remove();
         }
      }
   }

   public void addReport () 
      throws SQLException
   {
      // Time to flush everything!
      Iterator i;

      // First, flush the indexes.
      i = _indexes.iterator();
      // Fills the limits before any index values are read for reporting.
      computeLimits();
      while (i.hasNext()) {
         StringBuffer index_name = new StringBuffer (100);

         IxtIndex i2 = (IxtIndex)i.next();
         // Kept physical indexes are not written back.
         if (i2.isVirtual() == false && _keep_existing == true) {
            continue;
         }

         // Build the column list of the index.
         Iterator iit = i2.getElementIterator();
         // Joins the element column names with ", ".
         while (iit.hasNext()) {
            IxtElement e = (IxtElement)iit.next();
            index_name.append(e.getColumn().getName());
            if (iit.hasNext()) {
               index_name.append(", ");
            }
         }

         // Writes this phase's clustered flag, total benefit and DUI penalty for the index, keyed
         // by phase, table ID and index ID.
         IxtDB.runUpdateIndexTable(_id, i2.getTable().getID(), 
                                   i2.getID(), i2.isClustered(), 
                                   i2.getTotalBenefit(), 
                                   i2.getDUIPenalty());
      }

      for (i = _indexes.iterator(); i.hasNext(); ) {
         IxtIndex i2 = (IxtIndex)i.next();

         // The relative benefit pass also skips key indexes.
         if ((i2.isKey() == true) ||
             (i2.isVirtual() == false && _keep_existing == true)) {
               continue;
         }
 
         IxtDB.runRelativeBenefitUpdateIndexTable(_id, i2.getTable().getID(),
          i2.getID(), i2.getRelativeBenefit());

      }

      _configurations.iterator();
   
   }

}
