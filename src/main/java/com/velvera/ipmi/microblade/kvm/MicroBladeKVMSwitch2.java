/*
 * Builds the switch panel: it points the shared MicroBladeInfoManager at the given address and
 * credentials and loads its data. It then lays out the button rows in the center and a blue status
 * label below, and creates the mediator through which columns write to that label.
 */
package com.velvera.ipmi.microblade.kvm;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.microblade.MicroBladeInfoManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MicroBladeKVMSwitch2 extends JPanel {

	public JLabel selectedLabel = new JLabel("");
	MicroBladeInfoManager infoManager;
	JDialog parent;
	MicroBladeKVMMediator mediator;
	MicroBladeKVMButtonRows buttonRows;
	
	public MicroBladeKVMSwitch2(IPMIInterfaceConfig config){
		// Creates the panel with no parent dialog.
		this(null, config);
	}
	
	public MicroBladeKVMSwitch2(JDialog parent, IPMIInterfaceConfig config){
		infoManager = MicroBladeInfoManager.getInstance();
		infoManager.setIp(config.getIp());
		infoManager.setUsername(config.getUserName());
		infoManager.setPassword(config.getPassword());
		// Data is loaded before buttonRows is built, because the button columns read blade info in
		// their constructors.
		infoManager.getData();
		
		this.parent = parent;
		
		mediator = new MicroBladeKVMMediator(parent, this);
		
		setPreferredSize(new Dimension(612, 213));
		setLayout(new BorderLayout(0, 0));

		JPanel contentPanel = new JPanel();
		add(contentPanel, BorderLayout.CENTER);
		
		JPanel lablePanel = new JPanel();
		add(lablePanel, BorderLayout.SOUTH);
		// Two grid rows with one label, so the status line takes the upper half of the strip.
		lablePanel.setLayout(new GridLayout(2, 1, 0, 0));
		
		selectedLabel.setForeground(Color.BLUE);
		lablePanel.add(selectedLabel);
		
		buttonRows = new MicroBladeKVMButtonRows(mediator, infoManager, config);
		contentPanel.add(buttonRows);
		
	}
}
