package com.sybase.indexConsultant;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

//
//====================================================================
//
//	Index Maintenance
//
//====================================================================
public class IxtIndex {
	static final double UPDATE_COST = 5.0E7;
	static final int CLUSTERED_UPDATE_PENALTY = 4;
	static final double SIZE_PENALTY_EXPONENT = 0.6;

	String _creator = "";
	long _id;
	IxtTable _table;
	long _size;
	boolean _virtual;
	String _name;
	boolean _is_clustered;
	double _cluster_score; // only apply when compare with an exist index	
	boolean _disabled; // set in recommendation selection to disregard
	Vector _elements; // key elements
	Vector _configurations; // the configurations contain this
							// index

	// the update cost of this index, DUIPenalty is penalty for
	// insertions, deletions, and updates
	// TotalBenefit used in cost based rules
	double _duipenalty;
	double _total_benefit;
	// RelativeBenefit is score used in score based rules
	double _relative_benefit;

	boolean _is_key;

	public IxtIndex(long id, IxtTable table, long size, boolean virtual,
			String name, boolean isKey) {
		this._id = id;
		this._table = table;
		this._size = size;
		this._virtual = virtual;
		this._name = name;
		this._is_key = isKey;
		this._disabled = false;

		this._elements = new Vector();
		this._configurations = new Vector();
	}
	
	public IxtTable getTable() {
		return _table;
	}

	public long getID() {
		return _id;
	}
	
	public boolean isKey() {
		return this._is_key;
	}

	public String getCreator() {
		return _creator;
	}

	public void setCreator(String creator) {
		this._creator = creator;
	}

	public void setID(long id) {
		this._id = id;
	}

	public boolean isClustered() {
		return _is_clustered;
	}
	
	public void clearElements() {
		this._elements.clear();
	}

	public IxtElement getElement(int index) {
		return (IxtElement) _elements.elementAt(index);
	}

	public int getNumElements() {
		return _elements.size();
	}

	public Iterator getElementIterator() {
		return _elements.iterator();
	}

	public void setElements(Vector elements) {
		// Keeps the caller's Vector itself, so later changes to it change this index's key.
		this._elements = elements;
	}

	public boolean hasElement(IxtElement element) {
		// Membership uses IxtElement.equals, not reference identity.
		int result = this._elements.indexOf(element);
		if (result == -1)
			return false;
		else
			return true;
	}

	public void disable() {
		this._disabled = true;
	}

	public void setIsClustered(boolean clustered) {
		this._is_clustered = clustered;
	}

	public void setSize(long size) {
		this._size = size;
	}

	public double getClusterScore() {
		return _cluster_score;
	}

	public void setClusterScore(double score) {
		this._cluster_score = score;
	}

	public void addElement(IxtElement element) {
		this._elements.add(element);
	}

	IxtElement getIndexElement(int index) {
		return (IxtElement) this._elements.elementAt(index);
	}

	public void addConfiguration(IxtConfiguration configuration) {
		this._configurations.add(configuration);
	}

	public Vector getConfigurations() {
		return _configurations;
	}

	public void appendConfigurations(Vector configurations) {
		this._configurations.addAll(configurations);
	}
	
	public void clearConfigurations(){
		// Replaces the Vector instead of clearing it, so a Vector obtained earlier from
		// getConfigurations keeps its old contents.
		this._configurations = new Vector(); 
	}

	public Iterator getConfigurationIterator() {
		return _configurations.iterator();
	}

	public boolean isVirtual() {
		return _virtual;
	}

	public void setIsVirtual(boolean virtual) {
		this._virtual = virtual;
	}

	public boolean isDisabled() {
		return this._disabled;
	}

	//
	// Name Generation
	//
	public static String identifierSubstring(String identifier) {
		// Identifiers longer than 32 characters are cut to their first 32; shorter ones come back
		// unchanged.
		return identifier.substring(0,
				Math.min(identifier.length(), 32));
	}

	/**
	 * Requires at least one key element, because element 0's column name goes into the name; an
	 * empty index throws here.
	 */
	public String generateName(long ID) {
		StringBuffer name_buffer = new StringBuffer();

		name_buffer.append("_");
		if (_is_clustered) {
			name_buffer.append("cl");
		}
		name_buffer.append("$" + identifierSubstring(_table.getName()));

		name_buffer.append("$"
				+ identifierSubstring(getElement(0).getColumn().getName()));

		// The ID is subtracted from 0xFFFFFFFF and appended with no separator, e.g. a clustered
		// index on table T, column c, ID 1 gives "_cl$T$c4294967294".
		name_buffer.append(Long.toString(0xFFFFFFFFl - ID));

		return new String(name_buffer);
	}

	public String getName() {
		// A generated name is not stored, so every call rebuilds it from the current ID,
		// clustering flag and first column.
		if (_name == null) {
			return generateName(_id);
		} else {
			return _name;
		}
	}

	public void setName(String name) {
		this._name = name;
	}

	public long getSize() {
		return _size;
	}

	//
	// SQL statement generation
	//
	public String genCreateStatement(boolean physical_indexes, String name) {
		StringBuffer create_statement = new StringBuffer();

		create_statement.append("create ");

		if (!physical_indexes) {
			create_statement.append(" virtual ");
		}

		if (_is_clustered) {
			create_statement.append(" clustered ");
		}

		create_statement.append("index ");

		// Name precedence is the index's own name, then the caller's name, then a generated one.
		if (_name != null) {
			create_statement.append(_name);
		} else if (name != null) {
			create_statement.append(name);
		} else {
			create_statement.append(generateName(_id));
		}

		create_statement.append(" on ");
		create_statement.append(_table.getCreator() + "." + _table.getName());
		create_statement.append(" (");

		for (int i = 0; i < _elements.size(); i++) {
			if (i > 0)
				create_statement.append(", ");
			create_statement.append(getIndexElement(i).getColumn().getName());
		}

		create_statement.append(");");

		return new String(create_statement);
	}

	// not implemented, always returns null; see getCommonOrder
	public IxtElement[] GetCommonOrder(IxtIndex right) {
		return null;
	}

	// Used for computing total benefit
	//
	public void setDUIPenalty(double value) {
		this._duipenalty = value;
	}

	public void setTotalBenefit(double value) {
		this._total_benefit = value;
	}

	public void setRelativeBenefit(double value) {
		this._relative_benefit = value;
	}

	//
	// Report generation accessors
	//
	public double retrieveRelativeBenefit() {
		// Math.rint rounds halves to the even neighbour, so 2.5 reports as 2 and 3.5 as 4.
		return Math.rint(_relative_benefit);
	}

	public double retrieveTotalCostBenefit() {
		return _total_benefit;
	}

	public double retrieveUpdateCost() {
		return _duipenalty;

	}

	public double retrieveTotalBenefit() {
		// Uses the stored _total_benefit, while getTotalBenefit recomputes the sum from the
		// current configurations.
		return _total_benefit - _duipenalty;
	}

	//
	// Cost-based accessors
	//
	public double getDUIPenalty() {
		return this._duipenalty;
	}

	public double getBenefitSum() {
		double result = 0.0;
		IxtConfiguration config;
		Iterator it = _configurations.iterator();

		while (it.hasNext()) {
			config = (IxtConfiguration) it.next();
			result += config.getBenefit();
		}
		return result;
	}

	public double getTotalBenefit() {
		return getBenefitSum() - _duipenalty;
	}

	//
	// Score-based accessors
	//

	// returns a score clamped to 1..10 (inclusive)

	/*
	 * The total gets divided as: 
	 * 	 Benefit 35 
	 * 	 UpdateCost -20 
	 * 	 Number of configurations 20 
	 * 	 Size 40 
	 * 	 Cluster 20 (1 if not clustered)
	 */

	public double getRelativeBenefit() {
		// Recomputes from the current phase's maxima and also overwrites _relative_benefit. With
		// every factor at its maximum, clustered and no update penalty, the score is (40 + 20 + 35
		// + 20) / 13.5 ≈ 8.5. A small non-clustered index with no benefit clamps to 1.
		double score;
		double bpenalty, bcluster, bbenefit, busize;
		double numqueries;

		bpenalty = 0.0;
		bcluster = 0.0;
		if (IxtDriver.getCurrentPhase().getMaxDUIPenalty() > 0.0) {
			bpenalty = -20.0 * this._duipenalty
					/ IxtDriver.getCurrentPhase().getMaxDUIPenalty();
		}

		numqueries = 0.0;
		if (IxtDriver.getCurrentPhase().getMaxNumConfigs() > 0)
			numqueries = 20.0 * this._configurations.size()
					/ IxtDriver.getCurrentPhase().getMaxNumConfigs();

		busize = 40.0 * this._table.getSize()
				/ IxtDriver.getCurrentPhase().getInstance().getMaxTableSize();
		// A non-clustered index still gets 1, so this term never drops to zero.
		bcluster = this._is_clustered ? 20.0 : 1.0; // min value is not 0
		bbenefit = 0.0;
		if (IxtDriver.getCurrentPhase().getMaxBenefitSum() > 0.0) {
			bbenefit = 35.0 * this.getBenefitSum()
					/ IxtDriver.getCurrentPhase().getMaxBenefitSum();
		}

		score = busize + bcluster + bbenefit + (bpenalty + numqueries);
		// After dividing by 13.5, the score is clamped to 1..10.
		score /= 13.5;
		if (score < 1)
			score = 1;
		if (score > 10)
			score = 10;
		_relative_benefit = score;
		return score;
	}

	//
	// comparators
	//
	static class ExactComparator implements Comparator {
		/**
		 * Returns only 0 (same table and the same column objects in the same order) or 1, so this
		 * tests equality and gives no sort order.
		 */
		public int compare(Object arg0, Object arg1) {
			IxtIndex index0 = (IxtIndex) arg0;
			IxtIndex index1 = (IxtIndex) arg1;

			if ((index0._table.getID() == index1._table.getID())
					&& (index0._elements.size() == index1._elements.size())) {
				for (int i = 0; i < index0._elements.size(); i++) {
					if (index0.getIndexElement(i).getColumn() != index1
							.getIndexElement(i).getColumn()) {
						return 1;
					}
				}
				return 0;
			} else {
				return 1;
			}
		}

		/**
		 * Always false, so no two comparators ever count as equal.
		 */
		public boolean equals(Object arg0) {
			return false;
		}
	}

	/**
	 * 
	 * find the common order of this index and another
	 * 
	 * the sufficient condition of common order is - one is the sub prefix of
	 * the other except the last element, with the assumpt of the elements in
	 * both t he index are forward.
	 * 
	 * @param index
	 *            the second one to consider
	 * @return the common order with direction of each element, null if the
	 *         common order doesn't exist.
	 */
	public Vector getCommonOrder(IxtIndex index) {
		// Directions are coded as 1 forward, 0 without direction and -1 backward; flipping by
		// multiplying with -1 depends on this.
		int forward = 1;
		int unidirectional = 0;
		int backward = -1;
		// These are local lists, and removals below never touch either index's own elements.
		Vector firstnondirnelts0 = new Vector();
		Vector firstnondirnelts1 = new Vector();
		Vector restelts0 = new Vector();
		Vector restelts1 = new Vector();
		boolean directiontested0 = false;
		int commondirection = unidirectional;
		IxtElement q0, q1;
		Vector result = new Vector();
		int direction = unidirectional;
		int restpos = 0;
		Iterator iter;

		// elements before the first one with direction will be
		// compared with a exactly comparator; after it they may
		// be evaluated as having different directions

		for (iter = this.getElementIterator(); iter.hasNext();) {
			q0 = (IxtElement) iter.next();
			// if it is the first element with direction
			if (directiontested0 || q0.getDirection() != unidirectional) {
				directiontested0 = true;
				restelts0.add(q0);
			} else {
				firstnondirnelts0.add(q0);
			}
		}

		boolean directiontested1 = false;

		for (iter = index.getElementIterator(); iter.hasNext();) {
			q1 = (IxtElement) iter.next();
			// if it is the first element with direction
			if (directiontested1 || q1.getDirection() != unidirectional) {
				directiontested1 = true;
				restelts1.add(q1);
			} else {
				firstnondirnelts1.add(q1);
			}
		}

		// make firstnondirnelts0 always be the longer one
		if (firstnondirnelts0.size() < firstnondirnelts1.size()) {
			Vector tmp = firstnondirnelts0;
			firstnondirnelts0 = firstnondirnelts1;
			firstnondirnelts1 = tmp;

			tmp = restelts0;
			restelts0 = restelts1;
			restelts1 = tmp;
		}

		// Each prefix element of the shorter side is matched against the current head of the
		// longer prefix, and the head is removed on a match, so the two prefixes are walked in
		// step.
		for (iter = firstnondirnelts1.iterator(); iter.hasNext();) {
			q0 = (IxtElement) iter.next();
			Iterator it = firstnondirnelts0.iterator();

			if (!it.hasNext()) {
				continue;
			}
			q1 = (IxtElement) it.next();

			if (new IxtElement.ExactComparator(unidirectional).compare(q0, q1) != 0) {
				return null;
			} else // one is always prefix of another
			// the except case is these two index have same
			// prefix it self
			{
				result.add(new IxtElement(q1.getColumn(), unidirectional));
				it.remove();
			}
		}

		for (iter = restelts1.iterator(); iter.hasNext();) {
			q1 = (IxtElement) iter.next();

			// While the longer prefix still has elements, a directed element only needs a
			// RoughComparator match and takes the dominant direction.
			if (firstnondirnelts0.size() > 0) {
				Iterator iterzero = firstnondirnelts0.iterator();
				if (!iterzero.hasNext()) {
					continue;
				}

				q0 = (IxtElement) iterzero.next();

				if (new IxtElement.RoughComparator().compare(q1, q0) == 0) {
					direction = q0.getDominantDirection(q1);
					result.add(new IxtElement(q1.getColumn(), direction));
					iterzero.remove();
					continue;
				} else {
					return null;
				}

			} else if (restelts0.size() > 0) {
				// The shorter side has more directed elements than the other has left, so no
				// common order exists.
				if (restpos == restelts0.size()) {
					return null;
				}
				q0 = (IxtElement) restelts0.elementAt(restpos++);

				direction = q1.getDirection();

				// The first exact match, forward or backward, fixes commondirection; every later
				// element must match exactly under it or roughly, or the result is null.
				if (commondirection == unidirectional
						&& new IxtElement.ExactComparator(forward).compare(q1,
								q0) == 0) {
					commondirection = forward;
				}

				else if (commondirection == unidirectional
						&& new IxtElement.ExactComparator(backward).compare(q1,
								q0) == 0) {
					commondirection = backward;
				}

				else if (new IxtElement.ExactComparator(commondirection)
						.compare(q1, q0) == 0) {
					continue;
				} else if (new IxtElement.RoughComparator().compare(q1, q0) == 0) {
					// same column with a different direction: only the
					// dominant direction is kept, the element is not added
					direction = q1.getDominantDirection(q0);
				} else {
					return null;
				}
				continue;
			}

			// Reached only when the longer side has no elements left at all; matches against
			// restelts0 skip this add.
			result.add(new IxtElement(q1.getColumn(), direction));
		}

		// Matched rest elements are not removed, so every element of restelts0 is appended here.
		if (restelts0.size() > 0) {
			for (iter = restelts0.iterator(); iter.hasNext();) {
				q0 = (IxtElement) iter.next();
				// the remaining elements of the first index are added
				// with their own direction
				result.add(new IxtElement(q0.getColumn(), q0.getDirection()));
			}
		}

		// the directions of the common order should that of the
		// first index
		if (commondirection == backward) {
			for (iter = result.iterator(); iter.hasNext();) {
				IxtElement element = (IxtElement) iter.next();
				element.setDirection(element.getDirection() * backward);
			}
		}

		return result;
	}

	static class SizeComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			IxtIndex index0 = (IxtIndex) arg0;
			IxtIndex index1 = (IxtIndex) arg1;

			Long size0 = new Long(index0._size);
			Long size1 = new Long(index1._size);
			return size0.compareTo(size1);
		}

		public boolean equals(Object arg0) {
			return false;
		}
	}

	static class TotalBenefitComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			IxtIndex index0 = (IxtIndex) arg0;
			IxtIndex index1 = (IxtIndex) arg1;

			Double b0 = new Double(index0.getTotalBenefit());
			Double b1 = new Double(index1.getTotalBenefit());
			return b0.compareTo(b1);
		}

		public boolean equals(Object o) {
			return false;
		}
	}

	static class RelativeBenefitComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			IxtIndex index0 = (IxtIndex) arg0;
			IxtIndex index1 = (IxtIndex) arg1;

			// Each comparison recomputes both scores and overwrites their stored relative benefit.
			Double b0 = new Double(index0.getRelativeBenefit());
			Double b1 = new Double(index1.getRelativeBenefit());
			return b0.compareTo(b1);
		}

		public boolean equals(Object o) {
			return false;
		}
	}

	static class TableComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			IxtIndex index0 = (IxtIndex) arg0;
			IxtIndex index1 = (IxtIndex) arg1;

			// Compares table objects by reference and returns only 0 or 1, so this tests equality
			// only.
			if (index0._table == index1._table) {
				return 0;
			} else {
				return 1;
			}
		}

		public boolean equals(Object arg0) {
			return false;
		}
	}

	public boolean isOnTable(IxtTable table) {
		return _table == table;
	}

	public boolean containsColumn(IxtColumn column) {
		// can't contain a column if it isn't on the same table
		if (this._table != column.getTable())
			return false;
		for (Iterator iter = this._elements.iterator(); iter.hasNext();) {
			if (((IxtElement) iter.next()).getColumn() == column) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The penalty is cost × 5.0E7 × ln(size), e.g. cost 1 and size ≈ 22026 (e^10) add 5.0E8, or
	 * 2.0E9 when clustered; a size of 1 adds nothing.
	 */
	public void addDUIPenalty(double cost) {
		// Add to overall penalty:
		double added = cost * IxtIndex.UPDATE_COST * Math.log(_size);
		// Clustered indexes get a proportionally larger penalty:
		if (_is_clustered)
			added *= IxtIndex.CLUSTERED_UPDATE_PENALTY;
		_duipenalty += added;
	}

	public String elementsString() {
		Iterator iter;
		IxtElement current;
		String result = "";
		for (iter = _elements.iterator(); iter.hasNext();) {
			current = (IxtElement) iter.next();
			result += current.getColumn().getName();
			if (iter.hasNext())
				result += ",";
		}
		return result;
	}

	// table, index name
	public Vector convertToUselessIDXVector() {
		Vector result = new Vector();
		result.add(_table.getName());
		result.add(_name);
		return result;
	}

	// creator, table, columns, clustered, virtual, size, retrieveRelativeBenefit,
	// retrieveTotalCostBenefit, retrieveUpdateCost, retrieveTotalBenefit
	public Vector convertToFullIDXVector() {
		Vector result = new Vector();
		result.add(_creator);
		result.add(_table.getName());
		result.add(elementsString());
		if (_is_clustered) {
			result.add("CLUSTERED");
		} else {
			result.add("");
		}
		if (_virtual) {
			result.add("VIRTUAL");
		} else {
			result.add("PHYSICAL");
		}
		result.add(new Long(_size));
		result.add(new IxtFeedback.IxtVariableDecimal(retrieveRelativeBenefit()));
		result.add(new IxtFeedback.IxtDecimal(retrieveTotalCostBenefit()));
		result.add(new IxtFeedback.IxtDecimal(retrieveUpdateCost()));
		result.add(new IxtFeedback.IxtDecimal(retrieveTotalBenefit()));

		return result;
	}

	// creator, table, columns, clustered, virtual
	public Vector convertToIndexesUsedVector() {
		Vector result = new Vector();
		result.add(_creator);
		result.add(_table.getName());
		result.add(elementsString());
		if (_is_clustered)
			result.add("CLUSTERED");
		else
			result.add("");
		if (_virtual)
			result.add("VIRTUAL");
		else
			result.add("PHYSICAL");
		return result;
	}
	
	public boolean equals(Object other){
		// Equality is by index ID and table ID; an argument that is not an IxtIndex throws
		// ClassCastException.
		IxtIndex otherIdx = (IxtIndex) other;
		return ((otherIdx.getID()==this.getID()) && (otherIdx.getTable().getID()==this.getTable().getID()));
	}
}
