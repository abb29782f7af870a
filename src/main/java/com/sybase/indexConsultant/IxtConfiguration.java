package com.sybase.indexConsultant;

import java.util.Iterator;
import java.util.Vector;

// A wrapper around an indexed query configuration.
public class IxtConfiguration {
    IxtQuery _query;
    Vector _indexes;
    double _cost;
    /**
     * Starts equal to _cost. Ordering and getBenefit use this value, while getRealCost returns the
     * original.
     */
    double _workingcost;
    
    public IxtConfiguration(IxtQuery query, double cost, Vector indexes) {
        _query = query;
        // The caller's vector is stored by reference, so addIndex and removeIndex also change it.
        _indexes = indexes;
        _cost = cost;
        _workingcost = cost;
        // A vanilla cost lower than the configured cost is left unhandled
        if (_query.getVanillaCost() < _cost) {

        }
    }
    
    // Establishes cost ordering of configurations. 0 for equal cost, -1 for this.cost < other.cost and 1 for this.cost > other.cost
    public int currentCostCompare(IxtConfiguration configuration)
    {
        // Double.compare orders NaN above every value and -0.0 below 0.0.
        return Double.compare(_workingcost, configuration._workingcost);
    }
    
    // Iterates over the indexes of this configuration
    public Iterator getIndexIterator() {
        return _indexes.iterator();
    }
    
    // Gets the current cost of the configuration
    public double getWorkingCost() {
        return _workingcost;
    }
    
    // Gets the real cost of the configuration
    public double getRealCost() {
        return _cost;
    }
    
    // Gets the current working benefit of the configuration, which is the current expected benefit based on count
    public double getBenefit() {
        // Example: vanilla 100, working 40, count 3 gives (100-40)*3 = 180. The result is negative
        // when the working cost exceeds the vanilla cost.
        return (_query.getVanillaCost() - _workingcost) * _query.getCount();
    }
       
    public void removeIndex(IxtIndex index) {
        // Removes only the first equal occurrence.
        _indexes.remove(index);
    }
    
    public void addIndex(IxtIndex index) {
        _indexes.add(index);
    }
        
    public IxtQuery getQuery() {
        return _query;
    }
}
