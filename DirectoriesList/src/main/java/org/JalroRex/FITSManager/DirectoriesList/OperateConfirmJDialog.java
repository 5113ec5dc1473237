/*
 * Builds a modal, always-on-top dialog that asks how to treat a directory that has already been
 * indexed: cancel, rewrite all files, or index only new files. Each radio button records the
 * user's pick in m_state, and the OK button only hides the dialog. Callers add their own OK
 * listeners through addButtonActionListener and read getState afterwards. When a window-closed
 * event arrives, every OK listener is run with a null event, so those listeners must not depend on
 * the event argument.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

public class OperateConfirmJDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Choice codes returned by getState and accepted by setState.
	 */
	public static final int CANCEL = 1;
	public static final int REWRITE = 2;
	public static final int INCREMENT = 3;
	
	/**
	 * Starts as CANCEL. Only a user's click on a radio button changes it; setState moves the
	 * visible selection but leaves this value unchanged.
	 */
	private int m_state = OperateConfirmJDialog.CANCEL;
	
	private JRadioButton m_cancel = new JRadioButton();
	private JRadioButton m_rewrite = new JRadioButton();
	private JRadioButton m_increment = new JRadioButton();
	private JButton m_ok = new JButton();
	
	public OperateConfirmJDialog(int state){
		GUILang gui = Global.getGUILang();
		
		setTitle(gui.getStringValue("lang/favorites/confirmDlg", "Confirm"));
		
		// The group makes the three choices mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		
		//m_cancel
		m_cancel.setText(gui.getStringValue("lang/favorites/confirmDlg/cancel", "Cancel"));
		group.add(m_cancel);
		m_cancel.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The isSelected check keeps m_state in step with the button that is actually
				// selected.
				if(m_cancel.isSelected()){
					m_state = OperateConfirmJDialog.CANCEL;
				}
			}
			
		});
		
		m_rewrite.setText(gui.getStringValue("lang/favorites/confirmDlg/rewrite", "Rewrite all files"));
		group.add(m_rewrite);
		m_rewrite.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				if(m_rewrite.isSelected()){
					m_state = OperateConfirmJDialog.REWRITE;
				}
			}
		});
		
		//m_increment
		m_increment.setText(gui.getStringValue("lang/favorites/confirmDlg/increment", "Only index new files"));
		group.add(m_increment);
		m_increment.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				if(m_increment.isSelected()){
					m_state = OperateConfirmJDialog.INCREMENT;
				}
			}
			
		});
		
		JPanel p  = (JPanel)getContentPane();
		p.setLayout(new BorderLayout());
		
		JLabel text = new JLabel(gui.getStringValue("lang/favorites/confirmDlg/message", "You have been indexed the directory, which operation do you want below:"));
		p.add(text, BorderLayout.NORTH);
		
		JPanel pane = new JPanel();
		p.add(pane, BorderLayout.CENTER);
		// Zero rows with one column stacks the three buttons vertically, one per row.
		pane.setLayout(new GridLayout(0,1));
		pane.add(m_cancel);
		pane.add(m_rewrite);
		pane.add(m_increment);
		
		JPanel pane2 = new JPanel();
		p.add(pane2, BorderLayout.SOUTH);
		m_ok.setText(gui.getStringValue("lang/common/button/ok", "OK"));
		m_ok.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding the dialog ends a caller's modal wait in setVisible(true). The dialog is
				// not disposed here.
				OperateConfirmJDialog.this.setVisible(false);
			}
			
		});
		
		pane2.add(m_ok);
		
		// The dialog is placed 300 pixels right of and 200 pixels below the main frame's top-left
		// corner; for example, a frame at (100, 50) gives a dialog at (400, 250).
		setSize(300,200);
		Point pt = Global.getMainFrame().getLocation();
		pt.x += 300;
		pt.y += 200;
		setLocation(pt);
		
		setAlwaysOnTop(true);
		setResizable(false);
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// hidden.
		setModal(true);
		
		addWindowListener(new WindowListener(){
			public void windowActivated(WindowEvent arg0) {}
			public void windowClosed(WindowEvent arg0) {
				// Runs every OK listener, both the hiding one and any added by callers, as if OK
				// had been pressed, passing a null event.
				ActionListener[] al = OperateConfirmJDialog.this.m_ok.getActionListeners();
				if(null == al){
					return;
				}
				for(ActionListener l : al){
					l.actionPerformed(null);
				}
			}
			public void windowClosing(WindowEvent arg0) {}
			public void windowDeactivated(WindowEvent arg0) {}
			public void windowDeiconified(WindowEvent arg0) {}
			public void windowIconified(WindowEvent arg0) {}
			public void windowOpened(WindowEvent arg0) {}
		});
		
		// Selects the radio button that matches the initial m_state, which is CANCEL.
		setState(m_state);
	}
	
	public int getState(){
		return m_state;
	}
	public void setState(int state){
		// Any other value leaves the current selection unchanged.
		switch(state){
		case OperateConfirmJDialog.CANCEL:
			this.m_cancel.setSelected(true);
			break;
		case OperateConfirmJDialog.REWRITE:
			this.m_rewrite.setSelected(true);
			break;
		case OperateConfirmJDialog.INCREMENT:
			this.m_increment.setSelected(true);
			break;
		}
	}
	/**
	 * Listeners added here run when OK is pressed and again when the window-closed event arrives,
	 * in which case they receive a null event.
	 */
	public void addButtonActionListener(ActionListener l){
		m_ok.addActionListener(l);
	}
}
