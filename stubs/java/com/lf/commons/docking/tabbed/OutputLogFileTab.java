/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.OutputLogFileTab, which is not available here.
 * A tab of the output window that shows a log file and follows it: every second the text added to the file is
 * appended (a file that got shorter is read again). Only the last characters are kept (setMaxCharacters).
 */
package com.lf.commons.docking.tabbed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class OutputLogFileTab extends TabbedWindowTab {

	private final File file;
	private final Charset charset;
	private final JTextArea text = new JTextArea();
	private final Timer timer;
	private long position;
	private int maxCharacters = 50000;

	/**
	 * @param file     the log file; null (no log file found) leaves the tab empty
	 * @param encoding the encoding of the file, null for the platform's
	 */
	public OutputLogFileTab(File file, String encoding) {
		super(file != null ? file.getName() : "Log", file != null ? file.getAbsolutePath() : null, false, null);
		this.file = file;
		this.charset = encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(text), BorderLayout.CENTER);
		timer = new Timer(1000, e -> update());
		timer.setInitialDelay(0);
		timer.start();
	}

	/** Keeps only the last characters of the file in the tab. */
	public void setMaxCharacters(int max) {
		maxCharacters = Math.max(1000, max);
		trim();
	}

	private void update() {
		if (file == null || !file.isFile())
			return;
		long length = file.length();
		if (length < position) {
			position = 0;
			text.setText("");
		}
		if (length == position)
			return;
		long from = Math.max(position, length - maxCharacters * 4L);
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] data = new byte[(int) (length - from)];
			raf.seek(from);
			raf.readFully(data);
			position = length;
			boolean atEnd = text.getCaretPosition() == text.getDocument().getLength();
			text.append(new String(data, charset));
			trim();
			if (atEnd)
				text.setCaretPosition(text.getDocument().getLength());
		} catch (Exception e) {
			// the file may be locked or gone for a moment: tried again on the next tick
		}
	}

	private void trim() {
		int excess = text.getDocument().getLength() - maxCharacters;
		if (excess > 0)
			text.replaceRange("", 0, excess);
	}

	@Override
	public void tabRemoved() {
		timer.stop();
	}
}
