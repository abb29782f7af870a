package com.sybase.indexConsultant;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Provides the primary glue between the index tuner and the GUI. The control logic is in tune().
 */

public class IxtDriver {
	
  /**
   * The ratio by which the size constraint changes in one phase.
   */
  static final double PHASE_REDUCTION = .2;
  
  /**
   * The most recently constructed driver. All static accessors read it, so they throw
   * NullPointerException before any driver exists, and constructing another driver redirects them
   * all.
   */
  static IxtDriver _global;
  
  
  Statement _stmt;
  IxtAnalysis _analysis;
  IxtPhase _curphase;
  boolean _clustered_option;
  boolean _keep_existing_option;
  long _size_constraint;
  long _master_id;
  
  boolean _in_progress;
  boolean _is_done;
  boolean _can_stop_early;
  boolean _cancelTuning;
  
  
  public static boolean getClusteredOption(){return _global._clustered_option;}
  public static boolean getKeepExistingOption(){return _global._keep_existing_option;}
  public static long getMasterID(){return _global._master_id;}
  public static long getSizeConstraint(){return _global._size_constraint;}
  
  /**
   * Status goes through the global driver's feedback. The constructor installs a widgetless
   * IxtFeedback, so these calls do nothing until setFeedbackControl supplies widgets.
   */
  public static void showSubstatus(String s) {_global._feedbackControl.showSubstatus(s); }
  public static void showStatus(String s) {_global._feedbackControl.showStatus(s); }
  
  public static IxtPhase getCurrentPhase(){return _global._curphase;}
  
  /**
   * Bytes held by physical indexes reported useless. A failed or null list gives 0. An index whose
   * size lookup fails or is not positive adds nothing.
   */
  private int getSizeOfUselessPhysicalIndexes()
  {
  	Vector uselessPhysicalIndexes=null;
  	
  	int totalSize=0;
  	int oneSize=0;
  	
    try {
			uselessPhysicalIndexes = _analysis.getUselessPhysicalIndexes();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
		
    if(uselessPhysicalIndexes==null){
    	return 0;
    }
    
    for (int i=0; i<uselessPhysicalIndexes.size(); i++)
    {
    	oneSize=0;
    	try {
    		oneSize = IxtDB.getPhysicalIndexStats((String)uselessPhysicalIndexes.get(i));
    	}catch (SQLException se){
    		oneSize = 0;
    	}
    	
    	if(oneSize>0)
    		totalSize+=oneSize;
    }
    
  	return totalSize;
  }
  
  public boolean inProgress() {return _in_progress;}
  public boolean isDone() {return _is_done;}
  public boolean canStopEarly() {return _can_stop_early;}
  
  /**
   * To be called by the GUI to allow the tuning loop to be cancelled.
   *
   */
  public void cancel()
  {
    // Only sets a flag. tune() checks it on entry, before each loop phase and after the loop, so a
    // phase already running finishes first.
    _cancelTuning=true;
  }
  
  
  IxtFeedback _feedbackControl = null;
  
  public void setFeedbackControl(IxtFeedback fc) {_feedbackControl = fc;}
  
  /**
   * Initializes the driver system with parameter for the search.
   *
   * @param isClustered Pursue only a candidate solution with one clustered index.
   * @param keepExisting Take into account indexes already present.
   * @param sizeConstraint The maximum number of bytes used for the indexes.
   * @param analysis The IxtAnalysis to be considered, which contains a configuration and a
   * workload.
   * @param conn The connection to be used for SQL interaction.
   */

  public IxtDriver(boolean isClustered, boolean keepExisting, long sizeConstraint, IxtAnalysis
           analysis, Connection conn) throws SQLException
  {
    // Registered before any database call, so the static getters see this driver's options.
    _global = this;
    _clustered_option = isClustered;
    _keep_existing_option = keepExisting;
    _size_constraint = sizeConstraint;
    
    _in_progress = false;
    _is_done = false;
    _can_stop_early = false;
    _cancelTuning=false;
    
    _feedbackControl = new IxtFeedback();
    
    _analysis = analysis;
    _stmt = conn.createStatement();
    // Autocommit is off so tuning work stays in one transaction. tune() commits it at the end or
    // on cancellation.
    _stmt.getConnection().setAutoCommit(false);
    IxtDB.setStatement(_stmt);
    
    IxtDB.runStopIndexTuningStatement();
    
    _master_id = IxtDB.getNewMasterID(analysis.getName());
    
    // The analysis carries the same master ID that is passed to the recommendation statement.
    analysis.setID(_master_id);
    IxtDB.debug(getI18NMessage("GOT_NEW_MASTER_ID")+" "+Long.toString(_master_id));
    
  }
  
  /**
   * Starts the tuning loop considering configurations at a sequence of size constraints.
   *
   * @return int: always 0.
   */
  public int tune() throws SQLException
  {
    /* _curphase captures the entirety of all information available for the phase.  The actual
     * work is on the pieces of the IxtPhase information.
     */
    int phaseno=1;
    
    boolean result_flag=true;
    _in_progress = true;
    
    // Cancelled before starting: returns without running any statement or committing.
    if(_cancelTuning){
      _in_progress = false;
      _is_done = true;
      return 0;
    }
    
    /*
     * Start by running the index recommendation, which produces parts of the phase structure.
     */
    
    showStatus(getI18NMessage("GENERATING_INDEXES"));
    IxtDB.runRecommendIndexesStatement(_master_id, 1, _clustered_option, _keep_existing_option);
    
    showStatus(getI18NMessage("GENERATING_STRUCTURES"));
    IxtInstance ins = new IxtInstance(_analysis);
    ins.discardQueries();
    
    showStatus(getI18NMessage("GETTING_PHASE_ONE"));
    _curphase = new IxtPhase(1,ins,_keep_existing_option);
    
    showStatus(getI18NMessage("FOLDING_INDEXES"));
    // Physical indexes are added before the duplicate fold so that fold also sees them.
    _curphase.augmentIndexesWithPhysical();
    _curphase.foldIndexes(new IxtPhase.DuplicateFoldMatcher());
    _curphase.clearNegatives();
    _curphase.assignIndexPenalties();
    
    showStatus(getI18NMessage("SUBSUMING_INDEXES"));
    _curphase.foldIndexes(new IxtPhase.SubsumingFoldMatcher());
    _curphase.clearNegatives();
    _curphase.addReport();
    
    _feedbackControl.setProgressComplete();
    _feedbackControl.showResults(phaseno, _curphase);
    
    /* This is the main tuning loop.  Various cross-sections of _curphase need to be displayed as
     * the process goes through its loops.
     * Note that we must keep in mind the imposed size constraint and also any other termination
     * constraints defined at that time.
     */
    
    while (!_cancelTuning && result_flag && (_curphase.getTotalSize()-getSizeOfUselessPhysicalIndexes()) > _size_constraint)
	{
	  _feedbackControl.setProgressRestart();
	  
	  /* generate the next phase
	   */
	  
	  showStatus(getI18NMessage("GENERATING_NEW_PHASE"));
	  phaseno++;
	  
	  _curphase=_curphase.genNewPhase();
	  
	  /*
	   * execute elimination of duplicates
	   */
	  
	  showStatus(getI18NMessage("ELIM_DUP"));
	  _curphase.foldIndexes(new IxtPhase.DuplicateFoldMatcher());
	    
	  showStatus(getI18NMessage("ACCOUNTING_FOR_UPDATES"));
	  _curphase.assignIndexPenalties();
	    
	  showStatus(getI18NMessage("SUBSUMING_INDEXES"));
	  _curphase.foldIndexes(new IxtPhase.SubsumingFoldMatcher());
	  
	  // Try to remove things if there is insufficient reduction.
		
	  showStatus(getI18NMessage("TRIMMING_EXCESS"));
	  // Trimming targets a 0.2 reduction per phase. A false result still reports this phase, then
	  // ends the loop.
	  result_flag = _curphase.trimPhase(_size_constraint, PHASE_REDUCTION);
	  _curphase.addReport();
	  
	  _feedbackControl.setProgressComplete();
	  _feedbackControl.showResults(phaseno,_curphase);
	  
	}

  
    // On cancellation the phases so far are committed and tune() returns. The stop statement, the
    // autocommit restore and sendPhase are not run on this path.
    if(_cancelTuning){
      _stmt.getConnection().commit();
      _in_progress = false;
	    _is_done = true;
	    return 0;
	  }
    
    _feedbackControl.setProgressRestart();
    
    showStatus(getI18NMessage("GENERATING_SUMMARY"));
    phaseno++;
    
	// Implement the results of the clustered index option
   
    if (getClusteredOption())
    	_curphase.selectClustered();
    
	/*
	 * In fact, we need to regenerate to get a clean set, etc.
	 */

    _curphase = _curphase.genNewPhase();
        
	showStatus(getI18NMessage("ACCOUNTING_FOR_UPDATES"));
    _curphase.foldIndexes(new IxtPhase.DuplicateFoldMatcher());
    _curphase.assignIndexPenalties();

    /*
	 * select those indexes that are clustered in case there are choices.
	 */
    
	_curphase.selectClustered();
    
	showStatus(getI18NMessage("WRITING_REPORT"));
    _curphase.addReport();

    _feedbackControl.setProgressComplete();
    _feedbackControl.showResults(phaseno,_curphase);
    
    // Normal completion: stop statement, commit, then autocommit is restored to true.
    IxtDB.runStopIndexTuningStatement();
	
	_stmt.getConnection().commit();
	_stmt.getConnection().setAutoCommit(true);
	
    // Flags are set before sendPhase, so isDone() is already true while the results are being
    // saved.
    _in_progress = false;
    _is_done = true;
    
    
	/* Save the results for future use */
	_analysis.sendPhase(_curphase);
    
    return 0;
  }
  
  
  static final String 
    GOT_NEW_MASTER_ID="GOT_NEW_MASTER_ID",
    GENERATING_INDEXES="GENERATING_INDEXES",
    GENERATING_STRUCTURES="GENERATING_STRUCTURES",
    GETTING_PHASE_ONE="GETTING_PHASE_ONE",
    FOLDING_INDEXES="FOLDING_INDEXES",
    SUBSUMING_INDEXES="SUBSUMING_INDEXES",
    GENERATING_NEW_PHASE="GENERATING_NEW_PHASE",
    ELIM_DUP="ELIM_DUP",
    ACCOUNTING_FOR_UPDATES="ACCOUNTING_FOR_UPDATES",
    TRIMMING_EXCESS="TRIMMING_EXCESS",
    GENERATING_SUMMARY="GENERATING_SUMMARY",
    WRITING_REPORT="WRITING_REPORT",
    GETTING_CONFIGURATIONS="GETTING_CONFIGURATIONS",
    GETTING_CONFIGURATION="GETTING_CONFIGURATION",
    GETTING_VIRT_INDEXES="GETTING_VIRT_INDEXES",
    GETTING_VIRT_INDEX="GETTING_VIRT_INDEX",
    ACCOUNTING_FOR_UPDATE="ACCOUNTING_FOR_UPDATE",
    INDEX_PHYSICAL="INDEX_PHYSICAL",
    INDEX_VIRTUAL="INDEX_VIRTUAL";
    
  /**
   * Tries three lookups, each swallowing its exception: the "language"/"country" properties
   * (falling back to user.language/user.region), then the default locale, then the plain base
   * name. Throws MissingResourceException only if all three fail. The lookup is repeated for every
   * message.
   */
  private static final ResourceBundle getResourceBundle() {
	    ResourceBundle bundle = null;

	    String language = System.getProperty("language", System.getProperty("user.language", null));
	    String country = System.getProperty("country", System.getProperty("user.region", null));

	    // try the explicitly configured locale first
	    if ((language != null) && (country != null)) {
	      try {
	        bundle =
	          ResourceBundle.getBundle("com.sybase.indexConsultant.IndexConsultantResourceBundle",
	            new Locale(language, country), (ClassLoader) null);
	      } catch (Exception e) {
	      }
	    }

	    if (bundle == null) {
	      try {
	        bundle =
	          ResourceBundle.getBundle("com.sybase.indexConsultant.IndexConsultantResourceBundle",
	            Locale.getDefault(), (ClassLoader) null);
	      } catch (Exception e) {
	      }
	    }

	    if (bundle == null) {
	      try {
	        bundle = ResourceBundle.getBundle("com.sybase.indexConsultant.IndexConsultantResourceBundle");
	      } catch (Exception e) {
	      }
	    }

	    if (bundle == null) {
	      // Still can't find the ResourceBundle
	      throw new MissingResourceException("Can't find resource for base name " +
	    		  "com.sybase.indexConsultant.IndexConsultantResourceBundle", "", "");
	    }

	    return bundle;
	  }

	  /**
	   * Returns "" when the bundle or key is missing, after printing the stack trace, so status
	   * text can silently be blank.
	   */
	  final static String getI18NMessage(String id) {
	    String message = "";

	    try {
	      message = (String) getResourceBundle().getObject(id);
	    } catch (MissingResourceException mre) {
	      mre.printStackTrace();
	    }

	    return message;
	  }
}
