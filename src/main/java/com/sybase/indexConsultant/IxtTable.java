/*
 * Describes one database table and keeps its columns, physical indexes and virtual indexes in
 * separate maps keyed by Long ID. IxtPhase looks up columns and physical indexes here by the IDs
 * the database returns. Equality and toString go by table name alone.
 */
package com.sybase.indexConsultant;

import java.util.HashMap;

public class IxtTable
{

   long _id;
   String _name;
   String _creator;
   /**
    * Cluster ID; a nonzero value makes IxtPhase.selectClustered leave the table without a
    * clustered index.
    */
   int _cluster;
   int _size;
   HashMap _physicalindexes;
   HashMap _virtualindexes;
   HashMap _columns;

   public IxtTable (long id, String name, String creator, int cluster, int size)
   {
      _id = id;
      _name = name;
      _creator = creator;
      _cluster = cluster;
      _columns = new HashMap ();
      _physicalindexes = new HashMap ();
      _virtualindexes = new HashMap ();
      _size = size;
   }

   public IxtColumn findColumn (long id)
   {
      // Returns null when no column with that ID was added.
      return (IxtColumn) _columns.get (new Long (id));
   }

   public long getID ()
   {
      return _id;
   }
    
   public String getName ()
   {
      return _name;
   }

   public int getSize ()
   {
      return _size;
   }

   public void addColumn (IxtColumn column)
   {
      _columns.put (
         new Long (column.getID ()),
         column);
   }

   public void addPhysicalIndex (IxtIndex i)
   {
      // Adding an index whose ID is already present replaces the earlier one.
      _physicalindexes.put (new Long (i.getID ()), i); 
   }

   public IxtIndex findPhysicalIndex (long id) 
   {
      return (IxtIndex) _physicalindexes.get (new Long (id));
   }

   public void addVirtualIndex (IxtIndex i)
   {
      _virtualindexes.put (new Long (i.getID ()), i);
   }

   public IxtIndex findVirtualIndex (long id) 
   {
      return (IxtIndex) _virtualindexes.get (new Long (id));
   }

   public void clearVirtIndexes()
   {
      _virtualindexes.clear();
   }

   public int getClusterID ()
   {
      return _cluster;
   }

   public String getCreator ()
   {
      return _creator;
   }

   public String toString ()
   {
      return _name; 
   }

   public boolean equals (Object obj)
   {
      IxtTable t = (IxtTable) obj;
      // Compares names only, so tables of different creators with the same name are equal.
      return (t.getName ().equals (_name));
   }
}
