/*
 * Relays tuning progress to optional Swing widgets: a status label, a substatus label, a progress
 * bar and a table model that gains one row per phase. Each method checks its widget for null
 * first, so an instance made with the no-argument constructor, as the driver makes before
 * setFeedbackControl is called, silently does nothing. The nested Number classes wrap doubles so
 * table cells print with fixed or variable decimal places.
 */
package com.sybase.indexConsultant;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

public class IxtFeedback {

  JProgressBar _progressBar;
  JLabel _statusLabel;
  JLabel _substatusLabel;
  DefaultTableModel _phaseSummary;




    public IxtFeedback() {_progressBar=null; _statusLabel=null; _substatusLabel=null; _phaseSummary=null;}
    public IxtFeedback(JProgressBar p, JLabel l, JLabel sl, DefaultTableModel ps)
    { _progressBar=p; _statusLabel=l; _substatusLabel=sl; _phaseSummary=ps; }

  public void showResults(int phaseno, IxtPhase x)
  {
    // Both the table and the progress bar are required, because the progress bar's maximum is the
    // divisor for the improvement column.
    if ((x==null)||(_phaseSummary==null)||(_progressBar==null)) return;

    double cost = x.getTotalPhaseCost();
    double improvement = x.getImprovementSum();
    // The row holds the phase number, total phase cost, total recommended size, improvement sum
    // divided by the progress maximum, and the current time; for example, improvement 50 with
    // maximum 200 shows "0.25". A maximum of zero or less yields 0.0 instead of dividing.
    _phaseSummary.addRow(new Object[]{new Integer(phaseno), new IxtDecimal(cost), new Long(x.getTotalRecommendedSize()), new IxtDecimal(_progressBar.getMaximum()<=0?0.0:improvement/_progressBar.getMaximum()),
				      new Timestamp(new Date().getTime()).toString()});
  }

  
    public void showSubstatus(String s) { if (_substatusLabel!=null) _substatusLabel.setText(s); }
  public void showStatus(String s) { if (_statusLabel!=null) _statusLabel.setText(s); }

  public void setProgressComplete()
  {
    if (_progressBar!=null) {
      _progressBar.setValue(_progressBar.getMaximum());
      _progressBar.setString("100" + "%");
    }
  }

  public void setProgressRestart()
  {
    if (_progressBar!=null) {
      _progressBar.setValue(0);
      _progressBar.setString("0"+"%");
    }
  }
  /**
   * Prints exactly two fraction digits without grouping separators, so 1234.5 shows as "1234.50".
   */
  public static class IxtDecimal extends Number {
    Double _v;
    private static DecimalFormat _form = new DecimalFormat();
    static {
      _form.setMaximumFractionDigits(2);
      _form.setMinimumFractionDigits(2);
      _form.setDecimalSeparatorAlwaysShown(true);
      _form.setGroupingUsed(false);
    }
      
    public IxtDecimal(double d) {_v=new Double(d);}
    public IxtDecimal(String s) {_v=new Double(s);}
    
    public byte byteValue() { return _v.byteValue(); }
    public double doubleValue() { return _v.doubleValue(); }
    public float floatValue() { return _v.floatValue(); }
    public int intValue() { return _v.intValue(); }
    public long longValue() { return _v.longValue(); }
    public short shortValue() { return _v.shortValue(); }
    public int compareTo(IxtDecimal r) { return _v.compareTo(r._v); }
    public int hashCode() { return _v.hashCode(); }
    public String toString() { return _form.format(this.doubleValue()); }
  }

  /**
   * Prints up to two fraction digits but drops trailing zeros and the separator, so 2.5 shows as
   * "2.5" and 3.0 as "3".
   */
  public static class IxtVariableDecimal extends Number
  {
    private Double _v;
    private static DecimalFormat _form = new DecimalFormat();
    
    static {
      _form.setMaximumFractionDigits(2);
      _form.setMinimumFractionDigits(0);
      _form.setDecimalSeparatorAlwaysShown(false);
      _form.setGroupingUsed(false);
    }

    public IxtVariableDecimal(double d) {_v=new Double(d);}
    public IxtVariableDecimal(String s) {_v=new Double(s);}

    public byte byteValue() { return _v.byteValue(); }
    public double doubleValue() { return _v.doubleValue(); }
    public float floatValue() { return _v.floatValue(); }
    public int intValue() { return _v.intValue(); }
    public long longValue() { return _v.longValue(); }
    public short shortValue() { return _v.shortValue(); }
    public int compareTo(IxtDecimal r) { return _v.compareTo(r._v); }
    public int hashCode() {
		return _v.hashCode();
		}
    public String toString() { return _form.format(this.doubleValue()); }
  }
	
}
