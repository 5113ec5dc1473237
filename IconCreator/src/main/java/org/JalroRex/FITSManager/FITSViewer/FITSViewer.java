/*
 * Shows one FITS file in a frame. The HDUs read from the file are listed by index, and selecting
 * one fills a keyword/value/comment table from its header and puts a preview image or icon in the
 * main pane. The constructor builds the components, applies saved geometry from the system
 * settings, reads the HDUs and then selects the first. That selection runs the list's selection
 * listener, which does all the header and preview work. The HDU array and the list model stay in
 * step, so a list index is also an index into the HDU array, and closing the window writes the
 * geometry back and closes the file.
 */
package org.JalroRex.FITSManager.FITSViewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.ImageHDU;
import nom.tam.fits.RandomGroupsHDU;
import nom.tam.fits.TableHDU;
import nom.tam.fits.UndefinedHDU;
import nom.tam.util.Cursor;
import nom.tam.util.SafeClose;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.IconCreator.FITSIconCreator.ImageHDUThumbnailCreator;
import org.JalroRex.FITSManager.IconCreator.FITSIconCreator.RandomGroupsHDUThumbnailCreator;
import org.JalroRex.FITSManager.IconCreator.FITSIconCreator.TableHDUThumbnailCreator;
import org.JalroRex.FITSManager.IconCreator.FITSIconCreator.UndefinedHDUThumbnailCreator;
import org.JalroRex.FITSManager.SystemSetting;

public class FITSViewer extends JFrame
{
	private static final long serialVersionUID = 1L;

	private File m_file = null;
	
	Fits m_fit = null;
	
	public FITSViewer(File f)
	{
		super();
		getContentPane().setLayout(new BorderLayout());
		
		m_file = f;
		
		// If the file cannot be opened, m_fit stays null and loadData reads nothing, so no HDUs
		// are listed.
		try {
			m_fit = new Fits(f);
		} catch (FitsException e) {
			e.printStackTrace();
			super.dispose();
		}
		
		buildUI();

		SystemSetting ss = Global.getSystemSetting();
		
		//logo
		try
		{
			String strLogoPath = ss.getStringValue("config/FITSViewer/logo", "./icon/fvlogo.png");
			File logoFile = new File(strLogoPath);
			if(logoFile.exists())
				this.setIconImage( Toolkit.getDefaultToolkit().getImage(strLogoPath) );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Falls back to a 400 by 300 frame at (300, 200) when nothing was saved; onClose writes
		// these same keys back.
		this.setSize(ss.getIntValue("config/FITSViewer/width", 400), ss.getIntValue("config/FITSViewer/height", 300));
		this.setLocation(ss.getIntValue("config/FITSViewer/x", 300), ss.getIntValue("config/FITSViewer/y", 200));
		
		m_jspHor.setDividerSize(3);
		m_jspVer.setDividerSize(3);
		
		// Divider defaults place the preview/right-side split 300 pixels from the left and the HDU
		// list/header table split 50 pixels from the top.
		m_jspHor.setDividerLocation(ss.getIntValue("config/FITSViewer/horWidth", 300));
		m_jspVer.setDividerLocation(ss.getIntValue("config/FITSViewer/verHeight", 50));

		this.setVisible(true);
		
		setTitle(m_file.getName());
		
		// loadData fills the list model, so the selection on the next line only works after it;
		// when no HDUs were read, index 0 is past the end of the empty model and nothing is
		// selected.
		loadData();
		
		m_listHDU.setSelectedIndex(0);		//select the first HDU

		
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				onClose();
			}
		});
		
		m_listHDU.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
			}

			public void mouseEntered(MouseEvent e)
			{
			}

			public void mouseExited(MouseEvent e)
			{
			}

			// A press on a row that is already selected keeps the selection; a press on any other
			// row makes that row the only selection. When locationToIndex gives -1 because no row
			// maps to the point, the selection is cleared.
			public void mousePressed(MouseEvent e)
			{
				int index = m_listHDU.locationToIndex(e.getPoint());
				if(-1 == index)
					m_listHDU.clearSelection();
				
				int[] selectedIndices = m_listHDU.getSelectedIndices();
				for(int selectedIndex:selectedIndices)
				{
					if(index == selectedIndex)
						return;
				}
				
				m_listHDU.clearSelection();
				m_listHDU.setSelectedIndex(index);
			}

			public void mouseReleased(MouseEvent e)
			{
			}
		});
	}
	
	@Override
    public void setTitle(String title)
    {
		// For a file named a.fits and the default string, the title reads "a.fits - FITS Viewer".
		super.setTitle(title + " - " + Global.getGUILang().getStringValue("lang/iconCreator/FITSViewer","FITS Viewer"));
    }
	
	/**
	 * Saves geometry only when the window is not maximized, so reopening restores the last normal
	 * size rather than the full screen size. The file is closed and the window let go.
	 */
	private void onClose()
	{
		SystemSetting ss = Global.getSystemSetting();
		
		if(Frame.MAXIMIZED_BOTH != this.getExtendedState())
		{
			ss.setSetting("config/FITSViewer/width", String.valueOf(this.getWidth()));
			ss.setSetting("config/FITSViewer/height", String.valueOf(this.getHeight()));
			
			Point p = this.getLocation();
			ss.setSetting("config/FITSViewer/x", String.valueOf(p.x));
			ss.setSetting("config/FITSViewer/y", String.valueOf(p.y));
			
			ss.setSetting("config/FITSViewer/horWidth", String.valueOf(m_jspHor.getDividerLocation()));
			ss.setSetting("config/FITSViewer/verHeight", String.valueOf(m_jspVer.getDividerLocation()));

		}
		SafeClose.close(m_fit);
		dispose();
	}
	
	JList m_listHDU = new JList();
	DefaultListModel m_listModelHDU = new DefaultListModel();
	
	JTable m_tableHeader = new JTable();
	DefaultTableModel m_tableModelHeader = new DefaultTableModel();
	
	JPanel m_paneMain = new JPanel();
	
	JToolBar m_toolbar = new JToolBar();
	
	JSplitPane m_jspHor = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
	JSplitPane m_jspVer = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

	
	/**
	 * Puts the scrollable preview pane on the left of a horizontal split, and on its right a
	 * vertical split with the HDU list above the header table; a toolbar button clears the list
	 * selection.
	 */
	private void buildUI()
	{
		this.getContentPane().add(m_jspHor, BorderLayout.CENTER);
		
		{
			JScrollPane sp = new JScrollPane();
			sp.getViewport().add(m_paneMain);
			
			m_jspHor.add(sp);
			m_jspHor.add(m_jspVer);
		}
		

		
		{
			JScrollPane sp = new JScrollPane();
			sp.getViewport().add(m_listHDU);
			m_listHDU.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_listHDU.setModel(m_listModelHDU);
			m_listHDU.setCellRenderer(new ListCellRenderHDU());
			m_listHDU.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Only the final event of a selection change is handled, and an emptied
					// selection returns early, so the last header and preview stay on screen.
					if(e.getValueIsAdjusting())
						return;
					
					int index = m_listHDU.getSelectedIndex();
					if(-1 == index)
						return;
					
					// The list holds one entry per array slot, so the selected index is always in
					// range for m_hdus.
					BasicHDU hdu = m_hdus[index];
					if(null == hdu)
						return;
					
					
					Cursor cursor = hdu.getHeader().iterator();
					
					// Removes row 0 once for each existing row, which empties the table before the
					// new header's cards are added.
					for(int count = m_tableModelHeader.getRowCount(); count>0; --count)
					{
						m_tableModelHeader.removeRow(0);
					}
					
					while(cursor.hasNext())
					{
						HeaderCard card = (HeaderCard) cursor.next();
						
						String key = card.getKey();
						String value = card.getValue();
						// Cards without a value or comment get empty cells instead of null.
						if(value == null)
							value = "";
						String comment = card.getComment();
						if(comment == null)
							comment = "";
						
						m_tableModelHeader.addRow(new String[]{key, value, comment});
					}
					
					// The old preview is removed before one of the showImage overloads adds the
					// new one, and updateUI refreshes the pane so the change shows.
					m_paneMain.removeAll();
					if(hdu instanceof TableHDU)
						showImage((TableHDU)hdu);
					else if(hdu instanceof ImageHDU)
						showImage((ImageHDU)hdu);
					else if(hdu instanceof RandomGroupsHDU)
						showImage((RandomGroupsHDU)hdu);
					else if(hdu instanceof UndefinedHDU)
						showImage((UndefinedHDU)hdu);
					m_paneMain.updateUI();
				}
			});
			
			m_jspVer.add(sp);
		}

		
		{
			JScrollPane sp = new JScrollPane();
			sp.getViewport().add(m_tableHeader);
			m_tableHeader.setModel(m_tableModelHeader);
			m_tableModelHeader.addColumn("keyword");
			m_tableModelHeader.addColumn("value");
			m_tableModelHeader.addColumn("comment");
			
			
			m_jspVer.add(sp);
		}
		
		this.getContentPane().add(m_toolbar, BorderLayout.NORTH);
		{
			JButton btn = new JButton("clear selection");
			btn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					m_listHDU.clearSelection();
				}
			});
			
			m_toolbar.add(btn);
		}
	}
	
	protected void showImage(UndefinedHDU hdu)
	{
		m_paneMain.add(new JLabel(UndefinedHDUThumbnailCreator.getIcon()));
	}

	/**
	 * The table is drawn as an image bounded by 600 by 600; if the creator returns null, the pane
	 * stays empty.
	 */
	protected void showImage(TableHDU hdu)
	{
		TableHDUThumbnailCreator creator = new TableHDUThumbnailCreator(hdu);
		
		Image img = creator.getImage(600, 600);
		
		if(null==img)
			return;
		m_paneMain.add(new JLabel(new ImageIcon(img)), BorderLayout.CENTER);
	}

	protected void showImage(RandomGroupsHDU hdu)
	{
		m_paneMain.add(new JLabel(RandomGroupsHDUThumbnailCreator.getIcon()));
	}

	/**
	 * Uses the same 600 by 600 bounds as tables but goes through getScaleImage; a null HDU or a
	 * null image leaves the pane empty.
	 */
	protected void showImage(ImageHDU hdu)
	{
		if(null==hdu)
			return;

		ImageHDUThumbnailCreator creator = new ImageHDUThumbnailCreator(hdu);
		
		Image img = creator.getScaleImage(600, 600);
		
		if(null==img)
			return;
		
		ImageIcon icon = new ImageIcon(img);
		m_paneMain.add(new JLabel(icon), BorderLayout.CENTER);

	}
	
	
	/**
	 * Starts empty so that loadData's loop and the selection listener still work when the file
	 * could not be opened or read.
	 */
	BasicHDU[] m_hdus = new BasicHDU[0];

	/**
	 * Reads all HDUs when a file is open, then adds each array index from 0 to length minus 1 to
	 * the list model as the entry for that HDU.
	 */
	private void loadData()
	{
		try {
			if(m_fit != null)
				m_hdus = m_fit.read();
		} catch (FitsException e) {
			e.printStackTrace();
		}

		for(int i=0; i<m_hdus.length; ++i)
		{
			m_listModelHDU.addElement(i);
		}
		
	}
}
