/*
 * Shows the favorites popup menu at the pointer when the right button is released, and hides it on
 * any click. The menu is taken from the list, so the list must create the menu before this
 * listener.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 收藏夹界面的鼠标监听器
 */
public class DirectoriesListMouseListener extends MouseAdapter{
	private DirectoriesPopupMenu m_menu;
	
	/**
	 * 创建鼠标监听器
	 * @param ft 收藏夹界面图形对象
	 */
	public DirectoriesListMouseListener(DirectoriesList ft){
		m_menu = ft.getPopupMenu();
		// Hidden from the start so it appears only after a right-button release.
		m_menu.setVisible(false);
	}
	
	/**
	 * 鼠标单击事件触发的方法
	 * 包括隐藏快捷菜单
	 */
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		m_menu.setVisible(false);
	}

	/**
	 * 鼠标被释放事件触发的方法
	 * 包括在鼠标指向本界面的右键单击事件时显示快捷菜单
	 */
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if(SwingUtilities.isRightMouseButton(e)){
			m_menu.setVisible(true);
			m_menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * 获取快捷菜单
	 */
	public DirectoriesPopupMenu getPopupMenu(){
		return m_menu;
	}
}
