package welvibex.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and connections lists (.ath) in the file chooser.
 */
public class ListFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(".ath");
	}

	public String getDescription() {
		return "Connections lists (*.ath)";
	}
}
