/*
 * A combo box that listens to its own selections. Choosing a JoinModel opens a JoinDialog on a
 * copy and copies the edits back only when the dialog returns 1. Any other choice, or an accepted
 * join edit, fires query change type 22 on the parent's model. Its fireActionEvent builds one
 * event lazily and sends it to each ActionListener, last registered first.
 */
package com.sybase.asa.QueryEditor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class TableChoiceComboBox extends JComboBox implements ActionListener
{
	private QueryEditor __parentForm = null;
	/**
	 * When true, actionPerformed ignores one event and clears the flag. It is set just before
	 * selectedItemChanged after an accepted join edit.
	 */
	boolean _ignoreTableChange;

	TableChoiceComboBox(QueryEditor parentForm)
	{
		addActionListener(this);
		__parentForm = parentForm;
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (!_ignoreTableChange)
		{
			Object selectedItem = getSelectedItem();

			if (selectedItem instanceof JoinModel)
			{
				// create a temporary join model for the join dialog
				DefaultJoinModel dummy = new DefaultJoinModel(true, __parentForm.getModel());
				DefaultJoinModel.copy((DefaultJoinModel) selectedItem, dummy);
				int result;
				JoinDialog jd;

				if (__parentForm._parentWindow instanceof Dialog)
				{
					jd = new JoinDialog((Dialog) __parentForm._parentWindow, __parentForm, dummy);
				}
				else
				{
					jd = new JoinDialog((Frame) __parentForm._parentWindow, __parentForm, dummy);
				}

				result = jd.showJoinDialog();
				jd.destroy();
				if (result == 1)
				{
					DefaultJoinModel.copy(dummy, (DefaultJoinModel) selectedItem);

					_ignoreTableChange = true;
					selectedItemChanged();
					__parentForm._model.fireQueryChanged(__parentForm._model,
							22, ae);
				}
			}
			else
			{
				__parentForm._model.fireQueryChanged(__parentForm._model,
						22, ae);
			}
		}
		else
			_ignoreTableChange = false;
	}

	protected void fireActionEvent()
	{
		ActionEvent ae = null;
		// the listener list holds pairs of listener class and listener instance
		Object[] al = listenerList.getListenerList();
		for (int i = al.length - 2; i >= 0; i -= 2)
		{
			if (al[i] == ActionListener.class)
			{
				if (ae == null)
					ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
				((ActionListener) al[i + 1]).actionPerformed(ae);
			}
		}
	}
}
